/*
 * Shows the last walkthrough page. Back returns to page two, and the button leaves the walkthrough
 * for the dashboard and then asks the activity to start its Wi-Fi setting step. Like the other
 * pages, newInstance fills FragmentConnectCamera's shared static margins on first use. onResume
 * calls updateFragment, which applies the polygon background and sizes four spacers from those
 * margins.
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

public class FragmentConnectCamera3 extends Fragment {
    public static FragmentConnectCamera3 fragment = null;
    /**
     * Returns a new instance of this fragment, computing the shared margins on first use.
     */
    public static FragmentConnectCamera3 newInstance() {

        {
            int screenHeight = MainActivity.screenHeight;
            // Uses the same shared zero check as the other pages, so the margins are computed once
            // they can be nonzero and are then reused. For example, screenHeight 2400 gives 24, 28
            // and 96.
            if(FragmentConnectCamera.marginImageTitle ==0)
            {
                FragmentConnectCamera.marginImageTitle = screenHeight * FragmentConnectCamera.marginRatioImageTitle /FragmentConnectCamera.totalRatio;
                FragmentConnectCamera.marginTitleContent = screenHeight * FragmentConnectCamera.marginRatioTitleContent /FragmentConnectCamera.totalRatio;
                FragmentConnectCamera.marginContentContent = screenHeight * FragmentConnectCamera.marginRatioContentContent /FragmentConnectCamera.totalRatio;
            }
        }

        return new FragmentConnectCamera3();
    }


    LinearLayout linearLayout ;
    LinearLayout llConnectCameraBack3;
    TextView tvConnectCameraTitle3;
    FragmentActivity activity;

    Button btConnectCamera3;

    private TextView tvPage3ImageTitleMargin1 = null;
    private TextView tvPage3TitleContentMargin1 = null;
    private TextView tvPage3TitleContentMargin2 = null;
    private TextView tvPage3TitleContentMargin3 = null;

    /**
     * Returns early when detached; when attached, it needs the views created in onCreateView.
     */
    public void updateFragment()
    {
        MainActivity activity = (MainActivity)getActivity();
        if(activity == null) return ;

        BitmapDrawable bgPolygon = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, activity);
        // Keeps the XML background when no polygon bitmap is returned.
        if(bgPolygon != null) linearLayout.setBackground(bgPolygon);

        // One image-to-title spacer and three title-to-content spacers are used. The three title
        // spacers all take marginTitleContent, giving the page even spacing between its sections.
        tvPage3ImageTitleMargin1.getLayoutParams().height = FragmentConnectCamera.marginImageTitle;
        tvPage3TitleContentMargin1.getLayoutParams().height = FragmentConnectCamera.marginTitleContent ;
        tvPage3TitleContentMargin2.getLayoutParams().height = FragmentConnectCamera.marginTitleContent ;
        tvPage3TitleContentMargin3.getLayoutParams().height = FragmentConnectCamera.marginTitleContent ;



    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_main_connect_camera_3, container, false);

        llConnectCameraBack3 = (LinearLayout)linearLayout.findViewById(R.id.ll_connect_camera_back_3);
        llConnectCameraBack3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                // Back steps to page two.
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_CONNECT_CAMERA_2);
            }
        });

        tvConnectCameraTitle3 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_title_3);
        activity = getActivity();

        btConnectCamera3 = (Button)linearLayout.findViewById(R.id.bt_connect_camera_3);
        btConnectCamera3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                // This is the only button that leaves the walkthrough. Dashboard mode is selected
                // first, and then the activity's startWifiSetting is called.
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
                activity.startWifiSetting();
            }
        });
        tvPage3ImageTitleMargin1 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page3_image_title_margin1);
        tvPage3TitleContentMargin1 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page3_title_content_margin1);
        tvPage3TitleContentMargin2 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page3_title_content_margin2);
        tvPage3TitleContentMargin3 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page3_title_content_margin3);

        return linearLayout;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so each new view gets the background and spacer heights.
        updateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references lets the destroyed layout be garbage-collected while the
        // fragment object lives on.
        linearLayout = null;
        llConnectCameraBack3 = null;
        tvConnectCameraTitle3 = null;
        btConnectCamera3 = null;

        tvPage3ImageTitleMargin1 = null;
        tvPage3TitleContentMargin1 = null;
        tvPage3TitleContentMargin2 = null;
        tvPage3TitleContentMargin3 = null;


    }
}
