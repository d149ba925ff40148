/*
 * Shows the dashboard used when no camera is connected: a disconnected-camera picture on a polygon
 * background, with tiles that open camera selection, stored media or about. It also holds static
 * image helpers that FragmentDashboard uses too. These are a cached background drawable shared by
 * both dashboards and a decoder that retries at coarser sampling after running out of memory.
 * updateFragment draws the background and the cached picture on each resume, and it relies on the
 * views made in onCreateView.
 */
package com.cyteno.senacamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FragmentDashboardNotConnected extends Fragment {

	/**
	 * Shared by both dashboards through getBgPolygon; it stays cached until cleanBgPolygon drops
	 * it.
	 */
	public static BitmapDrawable bgPolygon 					= null;
	private static FragmentDashboardNotConnected 			fragment 		= null;
	LinearLayout 											linearLayout;
	LinearLayout											llDashboardNotConnectedContent;
	ImageView												ivDashboardNotConnectedCamera;
	Bitmap 													bitmapCamera 	= null;
	Button													btDashboardNotConnected;
	ImageView												ivDashboardNotConnectedStoredMedia;
	ImageView												ivDashboardNotConnectedAbout;
	
	public static FragmentDashboardNotConnected newInstance()
	{
		if (fragment == null)
		{
			fragment = new FragmentDashboardNotConnected();
		}
		return fragment;
	}
	
	// drops the cached background so that it is loaded again
	public static void cleanBgPolygon()
	{
		bgPolygon = null;
	}
	
	/**
	 * Loads only when nothing is cached, using the default sample size of 4. Once a drawable is
	 * cached, it is returned whatever drawableId is passed. If decoding fails, this returns null
	 * and a later call tries again.
	 */
	public static BitmapDrawable getBgPolygon(int drawableId, Context context)
	{
		if(bgPolygon == null) 
		{
			Bitmap b = loadBitmapSafety(drawableId, context);
			if(b != null)
				bgPolygon = new BitmapDrawable(context.getResources(), b);
		}
		return bgPolygon;
	}
	
	/**
	 * Scales both sides by factor and truncates; for example, 200 by 101 at 0.5 gives 100 by 50.
	 * Filtering is off, so scaled pixels are not smoothed.
	 */
	public static Bitmap fitBitmapTo(Bitmap bitmapOrig, int m, int n, float factor)
	{
		int width 	= (int)(bitmapOrig.getWidth() * factor);
		int height 	= (int)(bitmapOrig.getHeight() * factor);
		return Bitmap.createScaledBitmap(bitmapOrig, width, height, false);
	}
	
	public static Bitmap loadBitmapSafety(int resourceId, Context context)
	{
		return loadBitmapSafety(resourceId, 4, context);
	}
	
	public static Bitmap loadBitmapSafety(int resourceId, int sampleSize, Context context)
	{
		BitmapFactory.Options 	options 	= new BitmapFactory.Options();
		// A larger sample size decodes a smaller bitmap and so needs less memory.
		options.inSampleSize = sampleSize;
		
		try
		{
			return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
		}
		catch (OutOfMemoryError e)
		{
			// Each OutOfMemoryError retries with the sample size one higher, until a failure at 8
			// gives up with null. Starting at 4, that means tries at 4, 5, 6, 7 and 8. Any other
			// exception returns null with no retry.
			if (sampleSize == 8)
			{
				return null;
			}
			return loadBitmapSafety(resourceId, ++sampleSize, context);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public void updateFragment()
	{
		BitmapDrawable 	bitmapDrawable;
		MainActivity 	activity = (MainActivity)getActivity();
		
		// Returns early when the fragment is detached. linearLayout must already exist, so a call
		// is only meaningful after onCreateView.
		if (activity == null) return;
		
		// draw background polygon - dashboard not connected background
		bitmapDrawable = getBgPolygon(R.drawable.bg_polygon, activity);
		if (bitmapDrawable != null)
		{
			linearLayout.setBackground(bitmapDrawable);
		}
		
		// The picture is decoded once at full resolution and reused until onDestroyView clears it.
		if (bitmapCamera == null)
		{
			bitmapCamera = loadBitmapSafety(R.drawable.ic_sena_camera_disconnected,  1,  activity);
		}
		if (bitmapCamera != null) ivDashboardNotConnectedCamera.setImageBitmap(bitmapCamera);
	}
	
	@Override
    public View onCreateView(
    	LayoutInflater inflater,
    	ViewGroup container,
        Bundle savedInstanceState)
    {
		linearLayout 							= (LinearLayout) inflater.inflate(R.layout.fragment_main_dashboard_not_connected, container, false);
		llDashboardNotConnectedContent			= (LinearLayout)linearLayout.findViewById(R.id.ll_dashboard_not_connected_content);
		btDashboardNotConnected					= (Button)linearLayout.findViewById(R.id.bt_dashboard_not_connected);
		btDashboardNotConnected.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity activity = (MainActivity)getActivity();
				// Does nothing unless activity.actionEnabled allows it, the same check the other
				// tiles make.
				if (!activity.actionEnabled()) return;
				activity.navigationDrawerFragment.selectItem(MainActivity.MODE_SELECT_CAMERA);
			}
		});
		
		// camera
		ivDashboardNotConnectedCamera	= (ImageView)linearLayout.findViewById(R.id.iv_dashboard_not_connected_camera);
		
		// stored media
        ivDashboardNotConnectedStoredMedia = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_not_connected_stored_media);
        ivDashboardNotConnectedStoredMedia.setOnClickListener(new View.OnClickListener()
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
        ivDashboardNotConnectedAbout = (ImageView)linearLayout.findViewById(R.id.iv_dashboard_not_connected_about);
        ivDashboardNotConnectedAbout.setOnClickListener(new View.OnClickListener()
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
    	
    	// FragmentDashboard hides the progress bar after a delay, but this one asks the activity
    	// by message right after redrawing.
    	updateFragment();
    	
    	((MainActivity)getActivity()).sendMessageOfHideProgressBar();
    }
    
    @Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	
    	// Releases the views and the picture; the static background stays cached.
    	linearLayout = null;
    	ivDashboardNotConnectedCamera = null;
    	bitmapCamera = null;
    	llDashboardNotConnectedContent = null;
    	btDashboardNotConnected = null;
    	ivDashboardNotConnectedStoredMedia = null;
    	ivDashboardNotConnectedAbout = null;
    }
}
