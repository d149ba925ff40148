/*
 * Shows the About screen with the app version and two image buttons that switch to the dashboard
 * or stored media. A single static instance is reused. onCreateView inflates the layout and wires
 * the click listeners, and onResume calls updateFragment to fill in the background, version text
 * and title. onDestroyView drops the view references so the shared instance does not keep an old
 * view tree.
 */
package com.cyteno.senacamera;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentVersion extends Fragment 
{
	private static FragmentVersion fragment = null;

	public static FragmentVersion newInstance() 
	{
		if(fragment == null)
			fragment = new FragmentVersion();
		
		return fragment;
	}
	
	LinearLayout linearLayout;
	LinearLayout llVersionBack;
	TextView tvVersionTitle;
	TextView tvVersionVersion;
	ImageView ivVersionDashboard;
	ImageView ivVersionStoredMedia;
	
	public void updateFragment()
	{
		// It returns early when detached; otherwise it needs the views from onCreateView, since it
		// writes to them directly.
		final MainActivity activity = (MainActivity)getActivity();
		
		if(activity == null)
			return;
		
		// The polygon background is applied only when FragmentDashboardNotConnected returns one,
		// and cleanBgPolygon runs only after it has been set here.
		BitmapDrawable background = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, activity);
		
		if(background != null)
		{
			linearLayout.setBackground(background);
			FragmentDashboardNotConnected.cleanBgPolygon();
		}
		
		String appVersionString = activity.getResources().getString(R.string.app_version_string);
		String appVersion = activity.getResources().getString(R.string.app_version_string_version);
		// The two version strings are joined with a single space.
		tvVersionVersion.setText(appVersionString + " " + appVersion);
		
		// The back row is hidden on every update, even though onCreateView gave it a listener that
		// calls onBackPressed.
		llVersionBack.setVisibility(View.INVISIBLE);
		tvVersionTitle.setText(getResources().getString(R.string.title_about));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_main_version, container, false);		
		llVersionBack = (LinearLayout)linearLayout.findViewById(R.id.ll_version_back);
		llVersionBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				final MainActivity activity = (MainActivity)getActivity();
				
				// Like the other listeners here, taps are ignored while actionEnabled() is false.
				if(!activity.actionEnabled())
					return;
				
				activity.onBackPressed();
			}		
		});
	
		tvVersionTitle = (TextView)linearLayout.findViewById(R.id.tv_version_title);
		tvVersionVersion = (TextView)linearLayout.findViewById(R.id.tv_version_version);
		
		
		ivVersionDashboard = (ImageView)linearLayout.findViewById(R.id.iv_version_dashboard);
		ivVersionDashboard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View imageView) 
			{
				final MainActivity activity = (MainActivity)getActivity();
				
				if(!activity.actionEnabled())
					return;
				
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
			}		
		});
		
		ivVersionStoredMedia = (ImageView)linearLayout.findViewById(R.id.iv_version_stored_media);
		ivVersionStoredMedia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View imageView) 
			{
				final MainActivity activity = (MainActivity)getActivity();
				
				if(!activity.actionEnabled())
					return;
				
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_STORED_MEDIA);
				
			}		
		});
		
		return linearLayout;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		updateFragment();
	}
	
	@Override
	public void onDestroyView() 
	{
		// The static instance outlives its views, so the references are cleared here;
		// updateFragment must not run until onCreateView sets them again.
		super.onDestroyView();

		linearLayout = null;
		llVersionBack = null;
		tvVersionTitle = null;
		tvVersionVersion = null;
		ivVersionDashboard = null;
		ivVersionStoredMedia = null;
	}
}
