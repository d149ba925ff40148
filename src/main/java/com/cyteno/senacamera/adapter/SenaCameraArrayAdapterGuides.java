/*
 * Binds a list of strings to guide rows, inflating row_guide only when no recycled view is given
 * and caching its four child views in a ViewHolder stored as the view's tag. Each child gets its
 * row position as a tag and shares one click listener. That listener returns early unless the
 * hosting MainActivity allows actions, its navigation drawer is closed and its mode is
 * MODE_CONNECT_CAMERA_1. The adapter also keeps a SenaCameraData and its own reference to the
 * backing list, which callers can set and read.
 */
package com.cyteno.senacamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;
import com.cyteno.senacamera.data.SenaCameraData;

import java.util.ArrayList;

/**
 * List adapter for the guide rows of SenaCamera.
 */
public class SenaCameraArrayAdapterGuides extends ArrayAdapter<String>{
	
	/**
	 * Holds whichever row's holder getView handled last; it is reassigned on every call, so it
	 * describes the current row only during that call.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;
	private ArrayList<String> arrayList = null;
	private SenaCameraData data = null;
	private MainActivity context = null;
	
	public SenaCameraArrayAdapterGuides(Context c, int rscId, ArrayList<String> arrays){
		super(c,rscId,arrays);
		this.arrayList = arrays;
		inflater = LayoutInflater.from(c);
		// The cast requires the context to be a MainActivity; any other Context throws
		// ClassCastException here.
		context = (MainActivity)c;
	}
	
	@Override
	public int getCount(){
		return super.getCount();
	}
	
	@Override
	public String getItem(int position){
		return super.getItem(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children looked up once; recycled rows reuse the holder from their tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_guide, null);
			viewHolder.ivGuideInfo = (ImageView)convertView.findViewById(R.id.iv_guide_info);
			viewHolder.tvGuideInfoMargin = (TextView)convertView.findViewById(R.id.tv_guide_info_margin);
			viewHolder.tvGuideTitle = (TextView)convertView.findViewById(R.id.tv_guide_title);
			viewHolder.btGuide = (Button)convertView.findViewById(R.id.bt_guide);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		viewHolder.tvGuideTitle.setText(getItem(position));
		viewHolder.btGuide.setText("");
		
		// Tagging each child with the position lets the shared listener tell which row was
		// clicked, since recycled views move between positions.
		viewHolder.ivGuideInfo.setTag(position);
		viewHolder.ivGuideInfo.setOnClickListener(buttonClickListener);
		// Unfocusable children leave the list row itself able to take focus and item clicks.
		viewHolder.ivGuideInfo.setFocusable(false);

		viewHolder.tvGuideInfoMargin.setTag(position);
		viewHolder.tvGuideInfoMargin.setOnClickListener(buttonClickListener);
		viewHolder.tvGuideInfoMargin.setFocusable(false);
		
		viewHolder.tvGuideTitle.setTag(position);
		viewHolder.tvGuideTitle.setOnClickListener(buttonClickListener);
		viewHolder.tvGuideTitle.setFocusable(false);
		
		viewHolder.btGuide.setTag(position);
		viewHolder.btGuide.setOnClickListener(buttonClickListener);
		viewHolder.btGuide.setFocusable(false);
		
		return convertView;
	}
	
	public void setData(SenaCameraData d){
		data = d;
	}
	
	public SenaCameraData getData(){
		return data;
	}
	
	/**
	 * Replaces only this field; the list passed to the super constructor still backs getCount and
	 * getItem.
	 */
	public void setArrayList(ArrayList<String> arrays){
		arrayList = arrays;
	}
	
	public ArrayList<String> getArrayList(){
		return arrayList;
	}
	
	@Override
	protected void finalize() throws Throwable { free(); super.finalize();}
	
	private void free(){
		viewHolder = null;
		inflater = null;
		arrayList = null;
		data = null;
		context = null;
	}
	
	class ViewHolder{
		public ImageView ivGuideInfo = null;
		public TextView tvGuideInfoMargin = null;
		public TextView tvGuideTitle = null;
		public Button btGuide = null;
	}
	
	/**
	 * guide row click event
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The checks run in order, and the first one that fails ends the click with no effect.
			if(!context.actionEnabled()){
				return;
			}else if(context.navigationDrawerFragment.isDrawerOpen()){
				return;
			}else if(context.mode != MainActivity.MODE_CONNECT_CAMERA_1){
				return;
			}
			
			Integer.parseInt(v.getTag().toString());

			switch(v.getId()){
			default:
				break;
			}
		}
	};
}
