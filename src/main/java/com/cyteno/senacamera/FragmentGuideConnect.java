/*
 * Shows a paged guide for connecting the chosen camera, using a ViewPager whose page count, button
 * label and button action depend on a camera index kept in a static field. newInstance returns one
 * shared instance and stores the index, and resetAdapter changes the index later and rebuilds the
 * pages. The back control and the main button move through the pages. On the last step, the main
 * button switches the drawer to the dashboard and asks MainActivity to open Wi-Fi settings.
 * updateFragment refreshes the background and button label on resume and on every pager event.
 */
package com.cyteno.senacamera;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.ui.ViewPagerScroller;

import java.lang.reflect.Field;

public class FragmentGuideConnect extends Fragment {
    LinearLayout linearLayout;
    LinearLayout llGuideConnectBack;
    TextView tvGuideConnectTitle;
    ViewPager viewPager;
    Button btGuideConnect;
    /**
     * Single instance handed out by newInstance; created on the first call and reused after that.
     */
    static public FragmentGuideConnect fragment;
    /**
     * Camera index shared by all uses of this class; it decides whether the guide has two or three
     * pages and what page 1's button says and does.
     */
    static int cameraIndexSelected;

    /**
     * Each call after the first returns the same object and only overwrites the stored index; no
     * arguments bundle is set, so the index lives only in the static field.
     */
    public static FragmentGuideConnect newInstance(int cameraIndex) {
        if (fragment == null) {
            fragment = new FragmentGuideConnect();
        }
        cameraIndexSelected =cameraIndex;
        return fragment;
    }

    /**
     * Page 0 reads Next. Page 1 reads Go to settings for the four two-page camera indexes and Next
     * for the rest. Any later page reads Go to settings. Any exception, such as a null view after
     * onDestroyView, is swallowed, so the pager callbacks can call this at any time.
     */
    public void updateFragment() {
        try {
            int position = viewPager.getCurrentItem();
            // The background is replaced only when getBgPolygon returns a drawable; otherwise the
            // layout keeps its current one.
            BitmapDrawable bitmapDrawable = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, (MainActivity) getActivity());
            if (bitmapDrawable != null) {
                linearLayout.setBackground(bitmapDrawable);
            }
            String btNextText;
            switch (position) {
                case 0:
                    btNextText = getActivity().getResources().getString(R.string.next);
                    break;
                case 1:
                    // For a two-page camera, page 1 is the last page, so it gets the final-page
                    // label; this list must match getCount and the click handler.
                    if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
                        btNextText = getActivity().getResources().getString(R.string.go_to_settings);
                    } else {
                        btNextText = getActivity().getResources().getString(R.string.next);
                    }
                    break;
                default:
                    btNextText = getActivity().getResources().getString(R.string.go_to_settings);
            }
            btGuideConnect.setText(btNextText);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_guide_connect, container, false);
        /* back */
        llGuideConnectBack = (LinearLayout) linearLayout.findViewById(R.id.ll_guide_connect_back);
        llGuideConnectBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Clicks are ignored while MainActivity reports that actions are disabled.
                if (!mainActivity.actionEnabled()) return;
                int index = viewPager.getCurrentItem();
                // On the first page, back leaves the guide for camera selection; on later pages it
                // steps back one page with animation, for example from 2 to 1.
                if (index == 0) {
                    mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_SELECT_CAMERA);
                } else {
                    viewPager.setCurrentItem(index - 1, true);
                }
            }
        });

        tvGuideConnectTitle = (TextView) linearLayout.findViewById(R.id.tv_guide_connect_title);

        viewPager = (ViewPager) linearLayout.findViewById(R.id.view_pager_guide);
        FragmentGuideConnectPage.resetViewPager(viewPager);

        try {
            // install a custom scroller into the pager's private field
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            // the field was not found   
        }

        // The pages belong to this fragment, so they go with its view and come back with the
        // next one.
        viewPager.setAdapter(new GuideConnectViewPagerAdapter(getChildFragmentManager()));
        // All three callbacks relabel, so the text follows the page while the user drags, not only
        // when a page settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateFragment();
            }

            @Override
            public void onPageSelected(int position) {
                updateFragment();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                updateFragment();
            }
        });

        btGuideConnect = (Button) linearLayout.findViewById(R.id.bt_guide_connect);
        btGuideConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (!mainActivity.actionEnabled()) return;
                // Page 0 advances to page 1. On page 1, two-page cameras go to the dashboard and
                // Wi-Fi settings, and the advance call is clamped by the pager to its last page,
                // 1; other cameras move to page 2. Page 2 always goes to the dashboard and
                // settings.
                int position = viewPager.getCurrentItem();
                if (position == 0) {
                    viewPager.setCurrentItem(position + 1, true);
                } else if (position == 1) {
                    if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
                        mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
                        mainActivity.startWifiSetting();
                    }
                    viewPager.setCurrentItem(position + 1, true);
                } else {
                    mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
                    mainActivity.startWifiSetting();
                }
            }
        });
        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFragment();
    }

    /**
     * Drops the view references that onCreateView sets again. viewPager stays set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
        llGuideConnectBack = null;
        tvGuideConnectTitle = null;
        btGuideConnect = null;
    }

    /**
     * Pages come from FragmentGuideConnectPage built from the pager and the page position, held by
     * this fragment's child fragment manager.
     */
    private class GuideConnectViewPagerAdapter extends FragmentPagerAdapter {
        public GuideConnectViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentGuideConnectPage.newInstance(viewPager, position);
        }

        @Override
        public int getCount() {
            // Four camera indexes get two pages and every other index gets three; getCount reads
            // the static index each time, which is why resetAdapter sets the index first.
            if (cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO|| cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM || cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI) {
                return 2;
            }
            return 3;
        }
    }

    /**
     * The index is set before the new adapter, so getCount sees it. A guide no longer added only
     * keeps the index. onCreateView must have run first, or viewPager is null.
     */
    public void resetAdapter(int c) {
        cameraIndexSelected = c ;
        if (!isAdded()) return;
        viewPager.setAdapter(new GuideConnectViewPagerAdapter(getChildFragmentManager()));
        // Restarts at the first page without animation, so a newly chosen camera begins at step
        // one.
        viewPager.setCurrentItem(0, false);
    }

}
