/*
 * Shows the connected camera's dashboard: its picture and name, a battery icon and the SD card
 * state, plus tiles that switch the activity to live preview, media, stored media or about.
 * updateFragment reads MainActivity.data and redraws these views. It runs on each resume, and from
 * applyCameraChange when the sniffer reports a settings, battery, recording or SD change.
 * Background and picture loading use the static helpers of FragmentDashboardNotConnected, so both
 * dashboards share one cached background. Views and the cached camera bitmap are set in
 * onCreateView and cleared in onDestroyView, so updates only take effect between the two.
 */
package com.cyteno.senacamera;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class FragmentDashboard extends Fragment {

	/**
	 * Holds the single instance that newInstance hands out, so repeated calls return the same
	 * fragment object.
	 */
	private static FragmentDashboard			fragment = null;
	LinearLayout 								linearLayout;
	
	TextView 									tvDashboardCamera;
	ImageView 									ivDashboardCamera;
	/**
	 * Cached camera picture. updateFragment loads it once and keeps it until onDestroyView clears
	 * it, so a change of selected camera shows only after the view is rebuilt.
	 */
	Bitmap 										bitmapCamera = null;
	ImageView 									ivDashboardBattery;
	ImageView									ivDashboardPreview; // preview
	ImageView 									ivDashboardMedia;
	ImageView 									ivDashboardSd0Error;
	ImageView 									ivDashboardStoredMedia;
	ImageView 									ivDashboardAbout;

	public static FragmentDashboard newInstance()
	{
		if (fragment == null)
		{
			fragment = new FragmentDashboard();
		}
		return fragment;
	}
	
	public void updateFragment()
	{
		// The empty catch swallows every failure inside, such as a null activity after detaching
		// or a null view before onCreateView. The update stops at that point and the changes
		// already made stay.
		try
		{
			MainActivity 	activity = (MainActivity)getActivity();
			SenaCameraData	data = activity.data;
			
			BitmapDrawable bgPolygon = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, activity);
			if (bgPolygon != null) linearLayout.setBackground(bgPolygon);
			
			// camera image by selected camera index
			if (bitmapCamera == null)
			{
				// Several indexes share one picture, and NOVA and any unlisted index both fall
				// back to the 10C Pro image. A sample size of 1 decodes at full resolution.
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_X1_PRO)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_x1_pro, 1,  activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_prism_tube_wifi, 1,  activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO || data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_momentum_pro, 1, activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO || data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_10c_evo, 1, activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_50c, 1, activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_50c_hd, 1, activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_R1_PRO)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_r1_pro, 1, activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_proride_evo_cam, 1, activity);
				}
				else
				if (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_NOVA)
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_10c_pro, 1, activity);
				}
				else
				{
					bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_10c_pro, 1, activity);
				}
			}
			
			// camera image - using cache
			if (bitmapCamera != null) 	ivDashboardCamera.setImageBitmap(bitmapCamera);
			
			// A camera name counts only if it is non-null and non-empty. Otherwise a fixed name is
			// shown: the ProRide Evo Cam string for that index and the Momentum Pro string for
			// every other index.
			if (data.camera != null && data.camera.name != null && data.camera.name.length() > 0)
			{
				tvDashboardCamera.setText(data.camera.name);
			}
			else
			{
				// Default handling
				if(data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM)
					tvDashboardCamera.setText(activity.getResources().getString(R.string.proride_evo_cam));
				else{
					/* setting default camera name. because may not correct get camera name to show here */
					tvDashboardCamera.setText(activity.getResources().getString(R.string.momentum_pro));
				}
					
			}
			
			// battery
			Drawable 	drawable;
			// Values over 100 mean charging and carry an offset. From 200 up, 200 is taken off;
			// from 101 to 199, 100 is taken off. For example, 175 becomes 75 and 230 becomes 30.
			// If data.camera is null, this read throws and the catch ends the update before the
			// battery and SD views change.
			int 		batteryLevel = data.camera.batteryLevel;
			
			if (data.camera.batteryLevel > 100)
			{
				// charging
				batteryLevel = (data.camera.batteryLevel >= 200 ? data.camera.batteryLevel - 200 : data.camera.batteryLevel - 100);
				// Buckets after the offset are below 25, 25 to 49, 50 to 74 and 75 to 98; 99 and
				// up gets the full icon. So 175 becomes 75 and shows the 75 charge icon, and 230
				// becomes 30 and shows the 25 charge icon.
				if (batteryLevel < 25)
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_0_charge, null);
				}
				else
				if (batteryLevel >= 25 && batteryLevel < 50)
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_25_charge, null);
				}
				else
				if (batteryLevel >= 50 && batteryLevel < 75)
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_50_charge, null);
				}
				else
				if (batteryLevel >= 75 && batteryLevel < 99)
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_75_charge, null);
				}
				else
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_100_charge, null);
				}
			}
			else
			{
				// not charging
				if (batteryLevel < 25)
				{
					// Same buckets with no offset. A level of exactly 100 lands in this branch and
					// shows the full non-charging icon, and a negative level shows the empty icon.
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_0, null);
				}
				else
				if (batteryLevel >= 25 && batteryLevel < 50)
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_25, null);
				}
				else
				if (batteryLevel >= 50 && batteryLevel < 75)
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_50, null);
				}
				else
				if (batteryLevel >= 75 && batteryLevel < 99)
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_75, null);
				}
				else
				{
					drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_100, null);
				}
			}
			ivDashboardBattery.setImageDrawable(drawable);
			
			// sd0 status
			if (data.camera.sd0Status == SenaCameraCamera.SD0_READY ||
				data.camera.sd0Status == SenaCameraCamera.SD0_CARD_FULL)
			{
				// Ready and card-full both count as usable media, so the media tile shows and the
				// error icon hides. The tile is disabled while the activity reports recording.
				ivDashboardSd0Error.setVisibility(View.GONE);
				ivDashboardMedia.setVisibility(View.VISIBLE);
				
				// media is disabled while previewing
				ivDashboardMedia.setEnabled((activity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING ? false : true));
			}
			else
			if (data.camera.sd0Status == SenaCameraCamera.SD0_FSNOTMATCH)
			{
				// A file-system mismatch hides the media tile and shows its own error icon;
				// applyCameraChange also opens the format prompt for this state.
				ivDashboardMedia.setVisibility(View.GONE);
				ivDashboardSd0Error.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_dashboard_sd0_fs_not_match, null));
				ivDashboardSd0Error.setVisibility(View.VISIBLE);
			}
			else
			{
				// Every other SD status, including any value not listed above, shows the generic
				// SD error icon.
				ivDashboardMedia.setVisibility(View.GONE);
				ivDashboardSd0Error.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_dashboard_sd0_error, null));
				ivDashboardSd0Error.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {}
	}
	
	public void applyCameraChange(int type)
	{
		// All four change types get the same handling and any other type is ignored. The format
		// prompt opens on every such change for as long as the status stays a file-system
		// mismatch, not only the first time.
		switch (type)
		{
    		case CameraSniffer.CAMERA_CHANGE_SETTINGS:
    		case CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL:
    		case CameraSniffer.CAMERA_CHANGE_RECORDING:
    		case CameraSniffer.CAMERA_CHANGE_SD0:
    		{
    			MainActivity 	activity = (MainActivity)getActivity();
    			
    			// Skipped when the fragment is detached, since getActivity then returns null.
    			if (activity != null)
    			{
    				SenaCameraData 	data = activity.data;
    				
    				updateFragment();
    				
    				// open format sd card dialog
    				if (data.camera.sd0Status == SenaCameraCamera.SD0_FSNOTMATCH)
    				{
    					activity.openCheckFormatSDCard();
    				}
    			}
    			break;
    		}
    		default:
    			break;
		}
	}
	
	@Override
    public View onCreateView(
    	LayoutInflater inflater,
    	ViewGroup container,
        Bundle savedInstanceState)
    {
        // attachToRoot is false, so the container adds the layout itself; every view found below
        // belongs to this inflated copy.
        linearLayout =  (LinearLayout) inflater.inflate(R.layout.fragment_main_dashboard, container, false);
        
        // camera name
        tvDashboardCamera = (TextView)linearLayout.findViewById(R.id.tv_dashboard_camera);
        ivDashboardCamera = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_camera);
        
        // battery
        ivDashboardBattery = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_battery);
        
       // preview
        ivDashboardPreview = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_preview);
        ivDashboardPreview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity activity = (MainActivity)getActivity();
				// Each tile first asks activity.actionEnabled and does nothing if it returns
				// false; the other tiles follow the same pattern.
				if (!activity.actionEnabled()) return;
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_LIVE_PREVIEW);
			}
		});
        
        // media
        ivDashboardMedia = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_media);
        ivDashboardMedia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity activity = (MainActivity)getActivity();
				if (!activity.actionEnabled()) return;
				// Recording is checked again here because the enabled state set in updateFragment
				// is only as fresh as the last update.
				if (activity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) return; // no media while previewing
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_MEDIA);
			}
		});
        ivDashboardSd0Error = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_sd0_error);
        
        // stored media
        ivDashboardStoredMedia = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_stored_media);
        ivDashboardStoredMedia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity activity = (MainActivity)getActivity();
				if (!activity.actionEnabled()) return;
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_STORED_MEDIA);
			}
		});
        
        //about
        ivDashboardAbout = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_about);
        ivDashboardAbout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity activity = (MainActivity)getActivity();
				if (!activity.actionEnabled()) return;
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_ABOUT);
			}
		});
		
    	return linearLayout;
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	updateFragment();
    	
    	// Kept final so the delayed Runnable can use it. The Handler is created on the main thread
    	// during onResume, so the progress bar is hidden on that thread about 300 ms after the
    	// redraw.
    	final MainActivity 		activity = (MainActivity)getActivity();
		
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Actions to do after the specific milliseconds
            	activity.hideProgressBar();
            }
        }, 300L);
    }
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	
    	// Releases the views and bitmapCamera, so the next onCreateView starts fresh and
    	// updateFragment reloads the picture for whichever camera is then selected.
    	linearLayout = null;
        
    	tvDashboardCamera = null;
    	ivDashboardCamera = null;
    	bitmapCamera = null;
    	ivDashboardBattery = null;
    	ivDashboardPreview = null;
    	ivDashboardMedia = null;
    	ivDashboardSd0Error = null;
    	ivDashboardStoredMedia = null;
    	ivDashboardAbout = null;
    }
    
	// sends 100 UDP test packets, then notifies the activity
	private class ThreadTest extends Thread
	{
		String					strIp;
		int						port;
		/**
		 * Held in a field so the cleanup after the loop can close a socket left open when a send
		 * throws.
		 */
		DatagramSocket 			socket;
		InetAddress 			serverAddr;
		DatagramPacket 			packet;
		int						count;
		StringBuilder			sent;

		/**
		 * Only stores the target host and port; no network work happens until the thread runs.
		 */
		public ThreadTest(String ip, int p)
		{
			this.strIp = ip;
			this.port = p;
			this.socket = null;
			this.serverAddr = null;
			this.packet = null;
			this.count = 0;
			this.sent = new StringBuilder();
		}

		@Override
		public void run()
		{
			try
			{
				// The host is resolved once, before the loop. If that fails, nothing is sent and
				// control drops straight to the cleanup and the final notify.
				serverAddr = InetAddress.getByName(strIp);
				while (count < 100)
				{
					// A new socket is opened and closed for each packet. The payload is the
					// counter's last digit, cycling 0 to 9, so the 100 sends repeat that cycle ten
					// times. A single ASCII digit makes the byte length equal s.length().
					socket 			= new DatagramSocket();
					String s 	= Integer.toString(count % 10);
					packet 			= new DatagramPacket(s.getBytes(), s.length(), serverAddr, port);
					socket.send(packet);
					count++;
					if (socket != null)
					{
						socket.close();
						socket 			= null;
					}
					// A 50 ms pause between sends puts the whole run at roughly five seconds plus
					// send time.
					sleep(50L);
				}
			}
			catch (Exception e) { }
			
			// Closes a socket left open by an exception. The activity handler is then triggered
			// whether or not the sends finished.
			try
			{
				if (socket != null)
				{
					socket.close();
					socket 			= null;
				}
			}
			catch (Exception e) { }
			
			((MainActivity)FragmentDashboard.this.getActivity()).triggerHandler(108, null);
    	}
    }
}
