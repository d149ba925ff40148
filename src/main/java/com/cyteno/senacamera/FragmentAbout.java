/*
 * Shows the About screen and turns taps on its rows and icons into mode changes on the hosting
 * MainActivity's navigation drawer fragment. Each tap is ignored while the activity's
 * actionEnabled check returns false. newInstance keeps one instance in a static field, so the same
 * fragment object is reused every time. View references are looked up in onCreateView and cleared
 * in onDestroyView.
 */
package com.cyteno.senacamera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentAbout extends Fragment {
    LinearLayout llAboutVersion;
    LinearLayout llAboutPrivacyPolicy;
    LinearLayout llAboutTermsofUse;
    LinearLayout linearLayout;
    TextView tvAboutTitle;
    ImageView ivAboutVersion;
    ImageView ivPrivacyPolicy;
    ImageView ivTermsofUse;

    ImageView ivAboutDashboard;
    ImageView ivAboutStoredMedia;

    /**
     * Cached single instance: after the first call, newInstance hands back this same object, so
     * its instance fields outlive each view it creates.
     */
    private static FragmentAbout fragment = null;
    public static int modePrev = 0;
    public static FragmentAbout newInstance()
    {
        if(fragment == null)
        {
            fragment = new FragmentAbout();
        }

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching it here as well would give the view two parents.
        linearLayout = (LinearLayout) inflater.inflate(
                R.layout.fragment_main_about, container, false);
        tvAboutTitle = (TextView) linearLayout.findViewById(R.id.tv_about_title);
        llAboutVersion = (LinearLayout) linearLayout.findViewById(R.id.ll_about_version);
        llAboutVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is a MainActivity; the early return drops the tap
                // while the activity reports that actions are disabled.
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_VERSION);
            }
        });
        ivAboutVersion = (ImageView) linearLayout.findViewById(R.id.iv_about_version);
        // Puts the icon in the selected state, so any state-dependent drawable on it shows its
        // selected look from the start.
        ivAboutVersion.setSelected(true);

        llAboutPrivacyPolicy = (LinearLayout) linearLayout.findViewById(R.id.ll_about_privacy_policy);
        llAboutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_PRIVACY_POLICY);
            }
        });
        ivPrivacyPolicy = (ImageView) linearLayout.findViewById(R.id.iv_about_privacy_policy);
        ivPrivacyPolicy.setSelected(true);
        llAboutTermsofUse = (LinearLayout) linearLayout.findViewById(R.id.ll_about_terms_of_use);
        llAboutTermsofUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_TERMS_OF_USE);
            }
        });
        ivTermsofUse = (ImageView) linearLayout.findViewById(R.id.iv_about_terms_of_use);
        ivTermsofUse.setSelected(true);

        // The dashboard and stored-media targets are the icons themselves, while the three entries
        // above are clickable through their enclosing rows.
        ivAboutDashboard = (ImageView) linearLayout.findViewById(R.id.iv_about_dashboard);
        ivAboutDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
            }
        });

        ivAboutStoredMedia = (ImageView) linearLayout.findViewById(R.id.iv_about_stored_media);
        ivAboutStoredMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) return ;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_STORED_MEDIA);
            }
        });

        return linearLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached fragment outlives its views, so these references are dropped so that the old
        // view hierarchy can be garbage-collected.
        linearLayout = null;
        tvAboutTitle = null;
        llAboutVersion = null;
        ivAboutVersion = null;
        llAboutPrivacyPolicy = null;
        ivPrivacyPolicy = null;
        llAboutTermsofUse = null;
        ivTermsofUse = null;

        ivAboutDashboard = null;
        ivAboutStoredMedia = null;
    }


}
