/*
 * Shows the first page of a three-page camera-connection walkthrough. The back row goes to camera
 * selection and the button goes to page two. newInstance turns the screen height into three spacer
 * heights once and stores them in static fields that pages two and three also read. onCreateView
 * inflates the page and finds its spacer views. onResume then calls updateFragment, which sets the
 * shared polygon background and sizes the spacers, so the view must exist before updateFragment
 * runs.
 */
package com.cyteno.senacamera;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentConnectCamera extends Fragment {
    public static FragmentConnectCamera fragment = null;
    /**
     * Returns a new instance of this fragment, computing the shared margins on first use.
     */
    public static FragmentConnectCamera newInstance() {

        {
            int screenHeight = MainActivity.screenHeight;
            // Zero means "not computed yet". If MainActivity.screenHeight is still 0 at this
            // point, the margins stay 0 and are computed again on the next call. Example with
            // screenHeight 1920: 1920*10/1000 = 19, 1920*12/1000 = 23, 1920*40/1000 = 76.
            // Multiplying before dividing means integer truncation happens only once.
            if(marginImageTitle ==0)
            {
                marginImageTitle = screenHeight * marginRatioImageTitle /totalRatio;
                marginTitleContent = screenHeight * marginRatioTitleContent /totalRatio;
                marginContentContent = screenHeight * marginRatioContentContent /totalRatio;
            }
        }

        return new FragmentConnectCamera();
    }

    /**
     * The ratios are in thousandths of the screen height: 10, 12 and 40 give 1%, 1.2% and 4%.
     */
    final static int totalRatio = 1000;
    final static int marginRatioImageTitle = 10;
    final static int marginRatioTitleContent = 12;
    final static int marginRatioContentContent = 40;
    /**
     * Shared pixel heights. They are filled lazily by any of the three pages' newInstance methods
     * and read by all three pages' updateFragment.
     */
    static int marginImageTitle = 0;
    static int marginTitleContent = 0;
    static int marginContentContent = 0;


    LinearLayout linearLayout ;
    LinearLayout llConnectCameraBack;
    TextView tvConnectCameraTitle;
    FragmentActivity activity;

    Button btConnectCamera;

    private TextView tvPage1ImageTitleMargin1 = null;
    private TextView tvPage1TitleContentMargin1 = null;
    private TextView tvPage1ContentContentMargin1 = null;
    private TextView tvPage1ImageTitleMargin2 = null;
    private TextView tvPage1TitleContentMargin2 = null;

    /**
     * Returns without doing anything when the fragment is detached (no activity). Otherwise it
     * needs the views from onCreateView, because those fields are non-null only between
     * onCreateView and onDestroyView.
     */
    public void updateFragment()
    {
        MainActivity activity = (MainActivity)getActivity();
        if(activity == null) return ;

        BitmapDrawable bgPolygon = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, activity);
        // When getBgPolygon yields null, the layout keeps the background defined in XML.
        if(bgPolygon != null) linearLayout.setBackground(bgPolygon);

        // Heights are written into the spacers' existing layout params in place. This page has two
        // spacer groups, and the second has no content-to-content gap.
        tvPage1ImageTitleMargin1.getLayoutParams().height = marginImageTitle;
        tvPage1TitleContentMargin1.getLayoutParams().height = marginTitleContent ;
        tvPage1ContentContentMargin1.getLayoutParams().height = marginContentContent;

        tvPage1ImageTitleMargin2.getLayoutParams().height = marginImageTitle;
        tvPage1TitleContentMargin2.getLayoutParams().height = marginTitleContent ;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_main_connect_camera, container, false);

        llConnectCameraBack = (LinearLayout)linearLayout.findViewById(R.id.ll_connect_camera_back);
        llConnectCameraBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                // Back leaves the walkthrough for camera selection.
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_SELECT_CAMERA);
            }
        });

        tvConnectCameraTitle = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_title);
        activity = getActivity();

        btConnectCamera = (Button)linearLayout.findViewById(R.id.bt_connect_camera);
        btConnectCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                // Advances to walkthrough page two.
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_CONNECT_CAMERA_2);
            }
        });
        tvPage1ImageTitleMargin1 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page1_image_title_margin1);
        tvPage1TitleContentMargin1 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page1_title_content_margin1);
        tvPage1ContentContentMargin1 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page1_content_content_margin1);
        tvPage1ImageTitleMargin2 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page1_image_title_margin2);
        tvPage1TitleContentMargin2 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page1_title_content_margin2);

        return linearLayout;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so a freshly recreated view also gets the background and spacer
        // heights.
        updateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the destroyed view tree is not kept alive while the fragment instance
        // remains.
        linearLayout = null;
        llConnectCameraBack = null;
        tvConnectCameraTitle = null;
        btConnectCamera = null;

        tvPage1ImageTitleMargin1 = null;
        tvPage1TitleContentMargin1 = null;
        tvPage1ContentContentMargin1 = null;
        tvPage1ImageTitleMargin2 = null;
        tvPage1TitleContentMargin2 = null;

    }
}
