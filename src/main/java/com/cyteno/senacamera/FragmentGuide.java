/*
 * Shows a guide screen: a slide-menu area that opens the navigation drawer, and a list of two
 * entries, quick guide and guide. SenaCameraArrayAdapterGuides renders the list with the
 * activity's data. newInstance supplies the single instance; the views are found in onCreateView
 * and released in onDestroyView.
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

import com.cyteno.senacamera.adapter.SenaCameraArrayAdapterGuides;

import java.util.ArrayList;

public class FragmentGuide extends Fragment {

	private static FragmentGuide 	fragment = null;
	LinearLayout					linearLayout;
	LinearLayout	                llGuideSlideMenu;
	TextView	                	tvGuideTitle;
	ListView						lvGuide;

	public static FragmentGuide 	newInstance()
	{
		if (fragment == null)
		{
			fragment = new FragmentGuide();
		}
		return fragment;
	}
	
	@Override
    public View onCreateView(
    	LayoutInflater inflater,
    	ViewGroup container,
        Bundle savedInstanceState)
    {
        // slide_menu
		linearLayout 		= (LinearLayout) inflater.inflate(R.layout.fragment_main_guide, container, false);
        llGuideSlideMenu	= (LinearLayout) linearLayout.findViewById(R.id.ll_guide_slide_menu);
        llGuideSlideMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity activity = (MainActivity)getActivity();
				// Ignored unless activity.actionEnabled allows it.
				if (!activity.actionEnabled()) return;
				activity.navigationDrawerFragment.openDrawer();
			}
		});
        tvGuideTitle		= (TextView) linearLayout.findViewById(R.id.tv_guide_title);
        
        lvGuide = (ListView) linearLayout.findViewById(R.id.lv_guide);
		// The activity is read while the view is being created, so the entry texts come from its
		// resources. The order in which they are added sets the row order.
		final MainActivity activity = (MainActivity)getActivity();
		ArrayList<String> objects = new ArrayList<String>();
		objects.add(activity.getResources().getString(R.string.quick_guide));
		objects.add(activity.getResources().getString(R.string.guide));
		
		SenaCameraArrayAdapterGuides adapter = new SenaCameraArrayAdapterGuides(((MainActivity)getActivity()), R.layout.row_guide, objects);
		adapter.setData(activity.data);
		lvGuide.setAdapter(adapter);
        return linearLayout;
    }

	@Override
    public void onDestroyView()
    {
    	super.onDestroyView();
    	
    	linearLayout = null;
        llGuideSlideMenu = null;
        tvGuideTitle = null;
        lvGuide = null;
    }
}
