/*
 * Shows the camera's settings list from the activity's shared SenaCameraData and keeps it current
 * as the camera reports changes. onCreateView builds the list adapter and wires a back row and a
 * default-settings row. onStart shows a progress bar and starts a read that depends on the camera
 * type. onResume registers the activity with AsyncTaskRequest and calls updateFragment, which
 * either leaves for live preview while recording or redraws the list. Every newInstance call
 * returns one shared static instance, so its fields carry over between uses.
 */
package com.cyteno.senacamera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyteno.senacamera.adapter.SenaCameraArrayAdapterSettings;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaCameraData;

import java.net.URL;

public class FragmentSettings extends Fragment 
{
	/**
	 * Shared across all newInstance calls; it is created lazily on the first call and never
	 * cleared here.
	 */
	private static FragmentSettings fragment = null;

	public static FragmentSettings newInstance() 
	{
		if(fragment == null)
			fragment = new FragmentSettings();
		
		return fragment;
	}
	
	/**
	 * Because the instance is shared, the flag keeps the last value passed until another call
	 * changes it.
	 */
	public static FragmentSettings newInstance(boolean scrollToTop) 
	{
		fragment = newInstance();
		fragment.scrollToTop = scrollToTop;
		
		return fragment;
	}
	
	private LinearLayout linearLayout;
	TextView tvSettingsTitle;
	private ListView lvSettings;
	private LinearLayout llBack = null;
	private LinearLayout llDefaultSetting = null;
	/**
	 * Read in onStart; with the default true, the list scrolls back to row 0 each time the
	 * fragment starts.
	 */
	public boolean scrollToTop = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_main_settings, container, false);		
		tvSettingsTitle = (TextView)linearLayout.findViewById(R.id.tv_settings_title);
		lvSettings = (ListView)linearLayout.findViewById(R.id.lv_settings);
		
		// The cast requires the host to be MainActivity; data is captured final so the
		// default-settings listener can read it later.
		final MainActivity activity = (MainActivity)getActivity();
		final SenaCameraData data = activity.data;
		
		// The adapter renders activity.data.settings and also gets the whole data object;
		// updateFragment later refreshes it through notifyDataSetChanged.
		SenaCameraArrayAdapterSettings adapter = new SenaCameraArrayAdapterSettings (activity, R.layout.row_settings, activity.data.settings);
		adapter.setData(activity.data);
		lvSettings.setAdapter(adapter);
		
		llBack = (LinearLayout)linearLayout.findViewById(R.id.ll_settings_back);
		llBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				final MainActivity activity = (MainActivity)getActivity();
				
				// Clicks do nothing while actionEnabled() returns false.
				if(!activity.actionEnabled())
					return;
				
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_LIVE_PREVIEW);
			}		
		});
	
		llDefaultSetting = (LinearLayout)linearLayout.findViewById(R.id.ll_settings_default_setting);
		llDefaultSetting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				final MainActivity mainActivity = (MainActivity)getActivity();
				
				if(!mainActivity.actionEnabled())
					return;
				
				// The camera type is read at click time, so it reflects the type current then, not
				// when the view was built.
				int cameraType = data.getCameraType();

				// Camera type 0 has no default settings to restore
				if(cameraType != SenaCameraData.CAMERA_TYPE_AIT)
				{
					// Every type other than CAMERA_TYPE_AIT reaches the same resetSettings call on
					// the activity.
					if(cameraType == SenaCameraData.CAMERA_TYPE_AMBARELLA)
					{
						mainActivity.resetSettings();
					}
					else
					{
						mainActivity.resetSettings();
					}
				}
			}
			
		});
		
		return linearLayout;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		if(scrollToTop)
			lvSettings.smoothScrollToPosition (0);
		
		MainActivity activity = (MainActivity)getActivity();		
		SenaCameraData data = activity.data;
		
		// data.isWifiSettings is reset to false every time this fragment starts.
		data.isWifiSettings = false;
		
		String message = activity.getResources().getString(R.string.progress_bar_description_reading_data);
		// The progress bar is shown with PROGRESS_BAR_ACTION_DISABLED before the camera read is
		// launched below.
		activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, message);
		
		// Only CAMERA_TYPE_AIT and CAMERA_TYPE_AMBARELLA start a read here; for any other type
		// only the progress bar is shown.
		if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT)
		{
			AsyncTaskRequest task = new AsyncTaskRequest();
			task.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
			// setType selects REQUEST_TYPE_CAMERA_STATUS, and execute is passed an empty URL
			// array.
			task.execute(new URL [] {});
		}
		else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA)
		{
			activity.ambaGetRecordTime();
		}
	}

	
	@Override
	public void onResume()
	{
		super.onResume();
		
		final MainActivity activity = (MainActivity)getActivity();
		final SenaCameraData data = activity.data;
		
		// Android calls onResume after onStart, so any status request launched in onStart has
		// already started when this registration runs.
		AsyncTaskRequest.setMainActivity(activity);

		if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_NOVA)
		{
			int modePrevious = activity.modePrevious;
		}
	
		updateFragment();
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();

		// The static instance outlives its views, so these references are dropped here and rebuilt
		// by the next onCreateView.
		linearLayout = null;
		tvSettingsTitle = null;
		lvSettings = null;
		llBack = null;
		llDefaultSetting = null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		final SenaCameraData data = ((MainActivity)getActivity()).data;
	}
	
	/**
	 * This uses llDefaultSetting and lvSettings, so it needs onCreateView to have run; it returns
	 * early if the fragment has no activity.
	 */
	public void updateFragment()
	{
		MainActivity activity = (MainActivity)getActivity();
		
		if(activity == null)
			return;
		
		final SenaCameraData data = activity.data;
		
		// While the camera is recording, it switches to live preview and skips the view updates.
		if(activity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING)
		{
			activity.navigationDrawerFragment.selectItem(MainActivity.MODE_LIVE_PREVIEW);
			return;
		}
		
		// INVISIBLE hides the default-settings row but keeps its space in the layout; all other
		// camera types show it.
		if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT)
			llDefaultSetting.setVisibility(View.INVISIBLE);
		else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA)
			llDefaultSetting.setVisibility(View.VISIBLE);
		else
			llDefaultSetting.setVisibility(View.VISIBLE);
		
		SenaCameraArrayAdapterSettings adapter = (SenaCameraArrayAdapterSettings)lvSettings.getAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only change types 10004, 10006 and 10008 refresh the view. Any other type is ignored.
	 */
	public void applyCameraChange(int type)
	{
		// The three CameraSniffer change types share one updateFragment call and then fall into
		// default's break; any other type does nothing.
		switch(type)
		{
			case CameraSniffer.CAMERA_CHANGE_SETTINGS: 				// intended fall through
			case CameraSniffer.CAMERA_CHANGE_RECORDING:					// intended fall through
			case CameraSniffer.CAMERA_CHANGE_SD0:
				updateFragment();
					
			default:
				break;
		}
	}
}
