package com.cyteno.senacamera;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyteno.senacamera.comm.AsyncTaskRequest;

import java.net.URL;

/**
 * The first screen (mode 0), shown at start and when the app comes back to a dashboard with no
 * camera. It takes the screen sizes the other screens are laid out with. On the first launch it
 * shows the welcome pages; otherwise it looks for a camera with the basic information request,
 * whose reply chain ends on the dashboard.
 */
public class FragmentIntro extends Fragment 
{
	public static FragmentIntro newInstance() 
	{
		return new FragmentIntro();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_main_intro, container, false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		MainActivity activity = (MainActivity)getActivity();
		Resources resources = activity.getResources();
		
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		MainActivity.screenWidth = displayMetrics.widthPixels;
		MainActivity.screenHeight = displayMetrics.heightPixels;
		int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if(statusBarHeightId > 0)
			MainActivity.statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
		
		if(!activity.appLaunched)
		{
			activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, FragmentWelcome.newInstance()).commit();
			return;
		}
		
		activity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, resources.getString(R.string.progress_bar_description_connecting_camera));
		
		AsyncTaskRequest.setMainActivity(activity);
		AsyncTaskRequest request = new AsyncTaskRequest();
		request.setType(AsyncTaskRequest.REQUEST_TYPE_BASIC_INFORMATION);
		request.execute(new URL [] {});
	}
}
