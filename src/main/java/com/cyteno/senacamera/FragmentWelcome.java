/*
 * Runs a three-page welcome ViewPager with three dot indicators and a button. The dots jump to a
 * page, and the button moves forward from page 0 to 1 to 2, then opens the dashboard on the last
 * page. updateFragment keeps the dots and the button text in step with the current page and is
 * called on every page selection and on resume. Pages come from FragmentWelcomePage, which caches
 * one fragment per index, and a single static FragmentWelcome instance is reused.
 */
package com.cyteno.senacamera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FragmentWelcome extends Fragment 
{
	public static FragmentWelcome fragment = null;
	
	public static FragmentWelcome newInstance() 
	{
		if(fragment == null)
			fragment = new FragmentWelcome();
		
		return fragment;
	}
	
	/**
	 * Set in onCreateView; resetAdapter uses it, so resetAdapter must not be called before the
	 * view is created.
	 */
	FragmentActivity activity = null;
	ViewPager viewPager = null;
	ImageView ivWelcomeDot1 = null;
	ImageView ivWelcomeDot2 = null;
	ImageView ivWelcomeDot3 = null;
	Button btWelcome = null;
	
	/**
	 * All dots are enabled first, then the current page's dot is disabled to mark it. For example,
	 * page 1 disables dot 2 and sets the button text to next, and any index of 2 or more counts as
	 * the last page, which shows start.
	 */
	public void updateFragment()
	{
		int pageIndex = viewPager.getCurrentItem();
		
		ivWelcomeDot1.setEnabled(true);
		ivWelcomeDot2.setEnabled(true);
		ivWelcomeDot3.setEnabled(true);
		
		String text;
		
		switch(pageIndex)
		{
			case 0:
				ivWelcomeDot1.setEnabled(false);
				text = getActivity().getResources().getString(R.string.next);
				break;
				
			case 1:
				ivWelcomeDot2.setEnabled(false);
				text = getActivity().getResources().getString(R.string.next);
				break;
			
			default:
				ivWelcomeDot3.setEnabled(false);
				text = getActivity().getResources().getString(R.string.start);
				break;
		}
		
		btWelcome.setText(text);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_main_welcome, container, false);
		
		viewPager = (ViewPager)linearLayout.findViewById(R.id.view_pager);
		
		activity = getActivity();
		viewPager.setAdapter(new WelcomeViewPagerAdapter(activity.getSupportFragmentManager()));
		
		// onPageSelected fires both on swipes and on setCurrentItem calls, so every page change
		// below also refreshes the dots and the button.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
		 	@Override
		 	public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int pageIndex, float pageOffset, int pageOffsetInt) {}

			@Override
			public void onPageSelected(int pageIndex) 
			{
				updateFragment();
			}
		 });
		
		ivWelcomeDot1 = (ImageView)linearLayout.findViewById(R.id.iv_welcome_dot1);
		ivWelcomeDot1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final MainActivity activity = (MainActivity)getActivity();
				
				if(!activity.actionEnabled())
					return;
				
				int pageIndex = viewPager.getCurrentItem();
				
				// Dot 1 does nothing on page 0 and animates to page 0 from either other page.
				if(pageIndex == 0)
					return;
				
				if(pageIndex == 1)
					viewPager.setCurrentItem(0, true);
				else
					viewPager.setCurrentItem(0, true);
			}
		});
		
		ivWelcomeDot2 = (ImageView)linearLayout.findViewById(R.id.iv_welcome_dot2);
		ivWelcomeDot2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final MainActivity activity = (MainActivity)getActivity();
				
				if(!activity.actionEnabled())
					return;
				
				int pageIndex = viewPager.getCurrentItem();
				
				// Dot 2 animates to page 1 from pages 0 or 2 and does nothing on page 1.
				if(pageIndex == 0)
					viewPager.setCurrentItem(1, true);
				else if(pageIndex == 1)
					return;
				else
					viewPager.setCurrentItem(1, true);
			}
		});
		
		ivWelcomeDot3 = (ImageView)linearLayout.findViewById(R.id.iv_welcome_dot3);
		ivWelcomeDot3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final MainActivity activity = (MainActivity)getActivity();
				
				if(!activity.actionEnabled())
					return;
				
				int pageIndex = viewPager.getCurrentItem();
				
				// Dot 3 moves to page 2 only from pages 0 or 1; on page 2 there is no branch, so
				// the tap does nothing.
				if(pageIndex == 0)
					viewPager.setCurrentItem(2, true);
				else if(pageIndex == 1)
					viewPager.setCurrentItem(2, true);
			}
		});
		
		btWelcome = (Button)linearLayout.findViewById(R.id.bt_welcome);
		btWelcome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				MainActivity activity = (MainActivity)getActivity();
				
				if(!activity.actionEnabled())
					return;
				
				int pageIndex = viewPager.getCurrentItem();
				
				// For example, a tap on page 1 moves to page 2, and the next tap, with the index
				// now 2, selects MODE_DASHBOARD.
				if(pageIndex == 0)
					viewPager.setCurrentItem(1, true);
				else if(pageIndex == 1)
					viewPager.setCurrentItem(2, true);
				else
				{
					activity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
				}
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
	
	public void resetAdapter()
	{
		// A new adapter is set, but the page fragments it returns are FragmentWelcomePage's cached
		// instances.
		viewPager.setAdapter(new WelcomeViewPagerAdapter(activity.getSupportFragmentManager()));
		
		// After a 100 ms delay, FragmentWelcomePage's static pager is pointed at this pager and
		// the view jumps to page 0 without animation.
		viewPager.postDelayed(new Runnable()
		{
			public void run()
			{
				FragmentWelcomePage.resetViewPager(viewPager); 
				viewPager.setCurrentItem(0, false);
			}
		}, 100);
	}
	
	private class WelcomeViewPagerAdapter extends FragmentPagerAdapter 
	{
        public WelcomeViewPagerAdapter(FragmentManager fm) 
        {
        	super(fm);
        }
 
        @Override
        public Fragment getItem(int pos) 
        {
        	// FragmentWelcomePage caches one fragment per index, so every call for the same
        	// position returns the same object.
        	return FragmentWelcomePage.newInstance(viewPager, pos);
        }
 
        @Override
        public int getCount() 
        {
        	// The fixed count of 3 matches the three branches in updateFragment and
        	// FragmentWelcomePage.
        	return 3;
        }
	}
}
