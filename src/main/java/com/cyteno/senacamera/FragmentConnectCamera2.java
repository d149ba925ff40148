/*
 * Shows the second walkthrough page. Back returns to page one and the button advances to page
 * three. It sizes its spacers from the static margins kept in FragmentConnectCamera. newInstance
 * repeats page one's lazy margin computation, so the margins are filled whichever page is created
 * first. onResume calls updateFragment to apply the shared background and spacer heights to the
 * view built in onCreateView.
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

public class FragmentConnectCamera2 extends Fragment {
    public static FragmentConnectCamera2 fragment = null;
    /**
     * Returns a new instance of this fragment, computing the shared margins on first use.
     */
    public static FragmentConnectCamera2 newInstance() {

        {
            int screenHeight = MainActivity.screenHeight;
            // Checks and writes FragmentConnectCamera's fields rather than its own copies, so all
            // three pages share one set of margins. For example, a 1280-pixel screen gives 12, 15
            // and 51 after integer division.
            if(FragmentConnectCamera.marginImageTitle ==0)
            {
                FragmentConnectCamera.marginImageTitle = screenHeight * FragmentConnectCamera.marginRatioImageTitle /FragmentConnectCamera.totalRatio;
                FragmentConnectCamera.marginTitleContent = screenHeight * FragmentConnectCamera.marginRatioTitleContent /FragmentConnectCamera.totalRatio;
                FragmentConnectCamera.marginContentContent = screenHeight * FragmentConnectCamera.marginRatioContentContent /FragmentConnectCamera.totalRatio;
            }
        }

        return new FragmentConnectCamera2();
    }


    LinearLayout linearLayout ;
    LinearLayout llConnectCameraBack2;
    TextView tvConnectCameraTitle2;
    FragmentActivity activity;

    Button btConnectCamera2;

    private TextView tvPage2ImageTitleMargin1 = null;
    private TextView tvPage2TitleContentMargin1 = null;

    /**
     * Does nothing while detached; when attached, it depends on the spacer views found in
     * onCreateView.
     */
    public void updateFragment()
    {
        MainActivity activity = (MainActivity)getActivity();
        if(activity == null) return ;

        BitmapDrawable bgPolygon = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, activity);
        // A null result leaves the XML background in place.
        if(bgPolygon != null) linearLayout.setBackground(bgPolygon);

        // Only the image-to-title and title-to-content spacers exist on this page, so
        // marginContentContent is not applied here.
        tvPage2ImageTitleMargin1.getLayoutParams().height = FragmentConnectCamera.marginImageTitle;
        tvPage2TitleContentMargin1.getLayoutParams().height = FragmentConnectCamera.marginTitleContent ;



    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_main_connect_camera_2, container, false);

        llConnectCameraBack2 = (LinearLayout)linearLayout.findViewById(R.id.ll_connect_camera_back_2);
        llConnectCameraBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                // Back goes to page one rather than camera selection.
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_CONNECT_CAMERA_1);
            }
        });

        tvConnectCameraTitle2 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_title_2);
        activity = getActivity();

        btConnectCamera2 = (Button)linearLayout.findViewById(R.id.bt_connect_camera_2);
        btConnectCamera2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                // Advances to the final walkthrough page.
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_CONNECT_CAMERA_3);
            }
        });
        tvPage2ImageTitleMargin1 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page2_image_title_margin1);
        tvPage2TitleContentMargin1 = (TextView) linearLayout.findViewById(R.id.tv_connect_camera_page2_title_content_margin1);

        return linearLayout;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the background and heights each time the fragment resumes, including after its
        // view is recreated.
        updateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping view references lets the old hierarchy be collected after the view is
        // destroyed.
        linearLayout = null;
        llConnectCameraBack2 = null;
        tvConnectCameraTitle2 = null;
        btConnectCamera2 = null;

        tvPage2ImageTitleMargin1 = null;
        tvPage2TitleContentMargin1 = null;


    }
}
