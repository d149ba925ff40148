/*
 * Renders one welcome page, choosing its image, header and body text from pageIndex when the view
 * is created. Three static fields cache one instance per page: index 0, index 1, and every other
 * index. A static ViewPager reference is set by the first newInstance call or replaced by
 * resetViewPager.
 */
package com.cyteno.senacamera;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentWelcomePage extends Fragment 
{
	private static FragmentWelcomePage fragment1 = null;
	private static FragmentWelcomePage fragment2 = null;
	private static FragmentWelcomePage fragment3 = null;
	
	private static ViewPager viewPager;
	
	/**
	 * This always overwrites the stored pager, unlike newInstance, which only fills it when it is
	 * empty.
	 */
	public static void resetViewPager(ViewPager vp)
	{
		viewPager = vp;
	}
	
	/**
	 * Index 0 maps to fragment1, 1 to fragment2, and anything else, such as 2 or -1, to fragment3.
	 * pageIndex is set only when an instance is first created, so later calls return the cached
	 * object unchanged.
	 */
	public static FragmentWelcomePage newInstance(ViewPager vp, int pageIndex) 
	{
		FragmentWelcomePage fragment;
		
		if(pageIndex == 0)
		{
			if(fragment1 == null)
			{
				fragment1 = new FragmentWelcomePage();
				fragment1.setPageIndex(pageIndex);
			}
			
			fragment = fragment1;
		}
		else if(pageIndex == 1)
		{
			if(fragment2 == null)
			{
				fragment2 = new FragmentWelcomePage();
				fragment2.setPageIndex(pageIndex);
			}
			
			fragment = fragment2;
		}
		else
		{
			if(fragment3 == null)
			{
				fragment3 = new FragmentWelcomePage();
				fragment3.setPageIndex(pageIndex);
			}
			
			fragment = fragment3;
		}
		
		// Only the first vp passed is kept; later arguments are ignored until resetViewPager
		// replaces it.
		if(viewPager == null)
			viewPager = vp;
		
		return fragment;
	}
	
	int pageIndex = 0;
	
	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}
	
	public int getPageIndex()
	{
		return pageIndex;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Drawable background = null;
		String header = null;
		String content = null;
		
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_main_welcome_page, container, false);
		ImageView ivWelcomePage = (ImageView)linearLayout.findViewById(R.id.iv_welcome_page);
		TextView tvWelcomePageHeader = (TextView)linearLayout.findViewById(R.id.tv_welcome_page_header);
		TextView tvWelcomePageContent = (TextView)linearLayout.findViewById(R.id.tv_welcome_page_content);
		
		// The default branch covers every index other than 0 and 1, so any such index shows the
		// third page's content.
		switch(pageIndex)
		{
			case 0:
				// ResourcesCompat.getDrawable is called with a null theme.
				background = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.welcome_page_image1, null);
				header = getActivity().getResources().getString(R.string.welcome_page_header1);
				content = getActivity().getResources().getString(R.string.welcome_page_content1);
				break;
				
			case 1:
				background = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.welcome_page_image2, null);
				header = getActivity().getResources().getString(R.string.welcome_page_header2);
				content = getActivity().getResources().getString(R.string.welcome_page_content2);
				break;
				
			default:
				background = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.welcome_page_image3, null);
				header = getActivity().getResources().getString(R.string.welcome_page_header3);
				content = getActivity().getResources().getString(R.string.welcome_page_content3);
				break;
		}

		ivWelcomePage.setImageDrawable(background);
		tvWelcomePageHeader.setText(header);
		tvWelcomePageContent.setText(content);
		
		return linearLayout;
	}
}
