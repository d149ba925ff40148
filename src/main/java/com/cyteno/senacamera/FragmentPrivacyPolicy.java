/*
 * Shows either the privacy policy or the terms of use as a bundled asset page in a WebView,
 * choosing by MainActivity's mode each time the fragment resumes. newInstance returns one shared
 * instance. onCreateView wires a back control to the About screen and two icons to the dashboard
 * and stored media. updateFragment then sets the background, the title and the loaded page.
 */
package com.cyteno.senacamera;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentPrivacyPolicy extends Fragment {
    LinearLayout linearLayout;
    LinearLayout llPrivacyPolicyBack;
    TextView tvPrivacyPolicyTitle;
    ImageView ivPrivacyPolicyDashboard;
    ImageView ivPrivacyPolicyStoredMedia;
    WebView webView;
    /**
     * Single instance returned by every newInstance call after the first.
     */
    private static FragmentPrivacyPolicy fragment;

    public static FragmentPrivacyPolicy newInstance() {
        if (fragment == null) {
            fragment = new FragmentPrivacyPolicy();
        }
        return fragment;
    }

    /**
     * Returns early without an attached activity. Any mode other than MODE_PRIVACY_POLICY shows
     * the terms of use, so one fragment serves both screens.
     */
    public void updateFragment() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) return;
        BitmapDrawable bitmapDrawable = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, mainActivity);
        if (bitmapDrawable != null) {
            linearLayout.setBackground(bitmapDrawable);
        }
        if (mainActivity.mode == MainActivity.MODE_PRIVACY_POLICY) {
            tvPrivacyPolicyTitle.setText(getResources().getString(R.string.title_privacy_policy));
            String src = getResources().getString(R.string.privacy_policy_file_name);
            webView.loadUrl("file:///android_asset/" + src);
        } else {
            tvPrivacyPolicyTitle.setText(getResources().getString(R.string.title_terms_of_use));
            String src = getResources().getString(R.string.terms_of_use_file_name);
            webView.loadUrl("file:///android_asset/" + src);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_privacy_policy, container, false);
        /* back */
        llPrivacyPolicyBack = (LinearLayout) linearLayout.findViewById(R.id.ll_privacy_policy_back);
        llPrivacyPolicyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Back always leads to About, whichever document is shown, and is ignored while
                // actions are disabled.
                if (!mainActivity.actionEnabled()) return;
                mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_ABOUT);
            }
        });
        /* title */
        tvPrivacyPolicyTitle = (TextView) linearLayout.findViewById(R.id.tv_privacy_policy_title);
        /* dashboard */
        ivPrivacyPolicyDashboard = (ImageView) linearLayout.findViewById(R.id.iv_privacy_policy_dashboard);
        ivPrivacyPolicyDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // Same guard as the back control; nothing happens while MainActivity reports
                // actions disabled.
                if (!mainActivity.actionEnabled()) return;
                mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
            }
        });
        /* stored media */
        ivPrivacyPolicyStoredMedia = (ImageView) linearLayout.findViewById(R.id.iv_privacy_policy_stored_media);
        ivPrivacyPolicyStoredMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (!mainActivity.actionEnabled()) return;
                mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_STORED_MEDIA);
            }
        });

        // Only looked up here; loading waits for onResume, so a mode set after the view was made
        // still picks the right document.
        webView = (WebView) linearLayout.findViewById(R.id.wv_tupp);

        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so returning to this screen in the other mode switches the title
        // and page.
        updateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears view references that onCreateView sets again.
        linearLayout = null;
        llPrivacyPolicyBack = null;
        tvPrivacyPolicyTitle = null;
        ivPrivacyPolicyDashboard = null;
        ivPrivacyPolicyStoredMedia = null;
        webView = null;
    }
}
