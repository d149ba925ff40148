/*
 * Shows a screen of nine camera rows, each a clickable row with an image and a thin TextView
 * strip, and turns a tap on a row into a stored camera index followed by navigation to the connect
 * guide. newInstance hands out one shared fragment and fixes the row and strip heights from the
 * screen height once. onCreateView inflates the layout, wires the click handlers and applies those
 * heights. onResume then calls updateFragment, which loads each row image on first need and makes
 * every row visible. onDestroyView drops every view and bitmap reference, so the next onCreateView
 * and onResume rebuild them from scratch.
 */
package com.cyteno.senacamera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteno.senacamera.data.SenaCameraData;

public class FragmentSelectCamera extends Fragment {

    /**
     * Cached row images, one per row. Each is loaded by updateFragment only while it is null and
     * is cleared in onDestroyView. The digit matches the row's view fields, so bitmapCamera2 feeds
     * ivSelectCamera2, and bitmapCamera, which has no digit, feeds row 1.
     */
    Bitmap bitmapCamera = null;
    Bitmap bitmapCamera2 = null;
    Bitmap bitmapCamera3 = null;
    Bitmap bitmapCamera4 = null;
    Bitmap bitmapCamera5 = null;
    Bitmap bitmapCamera6 = null;
    Bitmap bitmapCamera7 = null;
    Bitmap bitmapCamera8 = null;
    Bitmap bitmapCamera9 = null;

    /**
     * Shared by all callers of newInstance; once created it stays set, because nothing in this
     * class resets it.
     */
    private static FragmentSelectCamera fragment = null;
    /**
     * Row height and strip height in pixels. Both are computed together on the first newInstance
     * call that finds itemHeight at 0, and onCreateView applies them.
     */
    private static int itemHeight = 0;
    private static int lineHeight = 0;

    LinearLayout linearLayout = null;

    LinearLayout llSelectCameraBack = null;

    /**
     * Each row has a clickable LinearLayout, its ImageView and a TextView whose height is set to
     * lineHeight. The fields are declared in the order 1, 2, 3, 6, 4, 5, 7, 8, 9, which matches
     * the wiring order in onCreateView.
     */
    LinearLayout llSelectCamera1 = null;
    ImageView ivSelectCamera1 = null;
    TextView tvSelectCamera1 = null;

    LinearLayout llSelectCamera2 = null;
    ImageView ivSelectCamera2 = null;
    TextView tvSelectCamera2 = null;

    LinearLayout llSelectCamera3 = null;
    ImageView ivSelectCamera3 = null;
    TextView tvSelectCamera3 = null;

    LinearLayout llSelectCamera6 = null;
    ImageView ivSelectCamera6 = null;
    TextView tvSelectCamera6 = null;

    LinearLayout llSelectCamera4 = null;
    ImageView ivSelectCamera4 = null;
    TextView tvSelectCamera4 = null;

    LinearLayout llSelectCamera5 = null;
    ImageView ivSelectCamera5 = null;
    TextView tvSelectCamera5 = null;

    LinearLayout llSelectCamera7 = null;
    ImageView ivSelectCamera7 = null;
    TextView tvSelectCamera7 = null;

    LinearLayout llSelectCamera8 = null;
    ImageView ivSelectCamera8 = null;
    TextView tvSelectCamera8 = null;

    LinearLayout llSelectCamera9 = null;
    ImageView ivSelectCamera9 = null;
    TextView tvSelectCamera9 = null;

    public FragmentSelectCamera() {
    }

    public static FragmentSelectCamera newInstance() {
        // Integer arithmetic truncates. With screenHeight 1920, itemHeight is 1920*189/1000 = 362
        // and lineHeight is 1920*2/1000 = 3. If screenHeight is still 0 here, both stay 0 and the
        // next call tries again. After a nonzero result they are never recomputed, even if
        // screenHeight later changes.
        if(itemHeight == 0) {
            itemHeight = MainActivity.screenHeight * 189 / 1000;
            lineHeight = MainActivity.screenHeight * 2 / 1000;
        }
        // Later calls return the same instance, so field state such as the cached bitmaps carries
        // over between uses.
        if(fragment == null) {
            fragment = new FragmentSelectCamera();
        }
        return fragment;
    }

    /**
     * Refreshes row images and visibility. It returns early when the fragment has no activity;
     * otherwise onCreateView must already have run, because the image and row views are used
     * without null checks.
     */
    public void updateFragment() {
        MainActivity activity = (MainActivity)getActivity();
        if(activity == null) {
            return;
        }

        // Each image is loaded once per view lifetime: the null check skips reloading when
        // onResume runs again. If loadBitmapSafety returns null, the image view keeps whatever it
        // had and a later call retries. Rows 1 and 2 load the same drawable, as do rows 6 and 7,
        // but each row keeps its own Bitmap.
        if(bitmapCamera == null) {
            bitmapCamera = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_momentum_pro, 1, activity);
        }
        if(bitmapCamera != null) {
            ivSelectCamera1.setImageBitmap(bitmapCamera);
        }

        if(bitmapCamera2 == null) {
            bitmapCamera2 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_momentum_pro, 1, activity);
        }
        if(bitmapCamera2 != null) {
            ivSelectCamera2.setImageBitmap(bitmapCamera2);
        }

        if(bitmapCamera3 == null) {
            bitmapCamera3 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_10c_pro, 1, activity);
        }
        if(bitmapCamera3 != null) {
            ivSelectCamera3.setImageBitmap(bitmapCamera3);
        }

        if(bitmapCamera4 == null) {
            bitmapCamera4 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_x1_pro, 1, activity);
        }
        if(bitmapCamera4 != null) {
            ivSelectCamera4.setImageBitmap(bitmapCamera4);
        }

        if(bitmapCamera5 == null) {
            bitmapCamera5 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_prism_tube_wifi, 1, activity);
        }
        if(bitmapCamera5 != null) {
            ivSelectCamera5.setImageBitmap(bitmapCamera5);
        }

        if(bitmapCamera6 == null) {
            bitmapCamera6 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_10c_evo, 1, activity);
        }
        if(bitmapCamera6 != null) {
            ivSelectCamera6.setImageBitmap(bitmapCamera6);
        }

        if(bitmapCamera7 == null) {
            bitmapCamera7 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_10c_evo, 1, activity);
        }
        if(bitmapCamera7 != null) {
            ivSelectCamera7.setImageBitmap(bitmapCamera7);
        }

        if(bitmapCamera8 == null) {
            bitmapCamera8 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_proride_evo_cam, 1, activity);
        }
        if(bitmapCamera8 != null) {
            ivSelectCamera8.setImageBitmap(bitmapCamera8);
        }

        if(bitmapCamera9 == null) {
            bitmapCamera9 = FragmentDashboardNotConnected.loadBitmapSafety(R.drawable.ic_50c, 1, activity);
        }
        if(bitmapCamera9 != null) {
            ivSelectCamera9.setImageBitmap(bitmapCamera9);
        }

        // Every row and its strip is set visible on each refresh, so a row hidden elsewhere
        // reappears whenever the fragment resumes.
        llSelectCamera1.setVisibility(View.VISIBLE);
        tvSelectCamera1.setVisibility(View.VISIBLE);

        llSelectCamera2.setVisibility(View.VISIBLE);
        tvSelectCamera2.setVisibility(View.VISIBLE);

        llSelectCamera3.setVisibility(View.VISIBLE);
        tvSelectCamera3.setVisibility(View.VISIBLE);

        llSelectCamera4.setVisibility(View.VISIBLE);
        tvSelectCamera4.setVisibility(View.VISIBLE);

        llSelectCamera5.setVisibility(View.VISIBLE);
        tvSelectCamera5.setVisibility(View.VISIBLE);

        llSelectCamera6.setVisibility(View.VISIBLE);
        tvSelectCamera6.setVisibility(View.VISIBLE);

        llSelectCamera7.setVisibility(View.VISIBLE);
        tvSelectCamera7.setVisibility(View.VISIBLE);

        llSelectCamera8.setVisibility(View.VISIBLE);
        tvSelectCamera8.setVisibility(View.VISIBLE);

        llSelectCamera9.setVisibility(View.VISIBLE);
        tvSelectCamera9.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container (the false argument), because the fragment
        // host attaches the returned view itself.
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_select_camera, container, false);

        llSelectCameraBack = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_back);
        // The back row switches the drawer to dashboard mode when actionEnabled allows it, and
        // ignores the tap otherwise.
        llSelectCameraBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
            }
        });

        llSelectCamera1 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_1);
        // Every row handler follows the same rule. It ignores taps while actionEnabled is false;
        // otherwise it stores the row's camera index in the shared data and only then asks the
        // drawer to switch to the connect guide, so the index is already set when selectItem runs.
        llSelectCamera1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera1 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_1);
        tvSelectCamera1 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_1);
        // Overwrites the row and strip layout heights with the values fixed in newInstance. The
        // view is not attached yet, so its first layout uses these values; if newInstance computed
        // 0, the row collapses to no height.
        llSelectCamera1.getLayoutParams().height = itemHeight;
        tvSelectCamera1.getLayoutParams().height = lineHeight;

        llSelectCamera2 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_2);
        llSelectCamera2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera2 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_2);
        tvSelectCamera2 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_2);
        llSelectCamera2.getLayoutParams().height = itemHeight;
        tvSelectCamera2.getLayoutParams().height = lineHeight;

        llSelectCamera3 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_3);
        llSelectCamera3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_10C_PRO;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera3 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_3);
        tvSelectCamera3 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_3);
        llSelectCamera3.getLayoutParams().height = itemHeight;
        tvSelectCamera3.getLayoutParams().height = lineHeight;

        // Row 6 is wired before rows 4 and 5. Each row is looked up by its own id, so this order
        // does not change which handler or height a row gets.
        llSelectCamera6 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_6);
        llSelectCamera6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_10C_EVO;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera6 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_6);
        tvSelectCamera6 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_6);
        llSelectCamera6.getLayoutParams().height = itemHeight;
        tvSelectCamera6.getLayoutParams().height = lineHeight;

        llSelectCamera4 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_4);
        llSelectCamera4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_X1_PRO;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera4 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_4);
        tvSelectCamera4 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_4);
        llSelectCamera4.getLayoutParams().height = itemHeight;
        tvSelectCamera4.getLayoutParams().height = lineHeight;

        llSelectCamera5 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_5);
        llSelectCamera5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera5 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_5);
        tvSelectCamera5 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_5);
        llSelectCamera5.getLayoutParams().height = itemHeight;
        tvSelectCamera5.getLayoutParams().height = lineHeight;

        // Row 7 stores the KCA_HX7C index, while updateFragment gives it the ic_10c_evo image.
        llSelectCamera7 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_7);
        llSelectCamera7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_KCA_HX7C;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera7 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_7);
        tvSelectCamera7 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_7);
        llSelectCamera7.getLayoutParams().height = itemHeight;
        tvSelectCamera7.getLayoutParams().height = lineHeight;

        llSelectCamera8 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_8);
        llSelectCamera8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera8 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_8);
        tvSelectCamera8 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_8);
        llSelectCamera8.getLayoutParams().height = itemHeight;
        tvSelectCamera8.getLayoutParams().height = lineHeight;

        llSelectCamera9 = (LinearLayout) linearLayout.findViewById(R.id.ll_select_camera_9);
        llSelectCamera9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                if(!activity.actionEnabled()) {
                    return;
                }
                activity.data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_50C;
                activity.navigationDrawerFragment.selectItem(MainActivity.MODE_GUIDE_CONNECT);
            }
        });
        ivSelectCamera9 = (ImageView) linearLayout.findViewById(R.id.iv_select_camera_9);
        tvSelectCamera9 = (TextView) linearLayout.findViewById(R.id.tv_select_camera_9);
        llSelectCamera9.getLayoutParams().height = itemHeight;
        tvSelectCamera9.getLayoutParams().height = lineHeight;

        return linearLayout;
    }

    @Override
    public void onResume() {
        // In the fragment lifecycle this runs after onCreateView, so updateFragment finds the
        // views assigned.
        super.onResume();
        updateFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views and bitmaps are cleared together, which ties the bitmap cache to the view: after
        // the view is rebuilt, updateFragment sees null bitmaps and loads them again for the new
        // image views. The static instance and the computed heights are kept.
        linearLayout = null;

        llSelectCameraBack = null;

        llSelectCamera1 = null;
        ivSelectCamera1 = null;
        tvSelectCamera1 = null;
        bitmapCamera = null;

        llSelectCamera2 = null;
        ivSelectCamera2 = null;
        tvSelectCamera2 = null;
        bitmapCamera2 = null;

        llSelectCamera3 = null;
        ivSelectCamera3 = null;
        tvSelectCamera3 = null;
        bitmapCamera3 = null;

        llSelectCamera6 = null;
        ivSelectCamera6 = null;
        tvSelectCamera6 = null;
        bitmapCamera6 = null;

        llSelectCamera4 = null;
        ivSelectCamera4 = null;
        tvSelectCamera4 = null;
        bitmapCamera4 = null;

        llSelectCamera5 = null;
        ivSelectCamera5 = null;
        tvSelectCamera5 = null;
        bitmapCamera5 = null;

        llSelectCamera7 = null;
        ivSelectCamera7 = null;
        tvSelectCamera7 = null;
        bitmapCamera7 = null;

        llSelectCamera8 = null;
        ivSelectCamera8 = null;
        tvSelectCamera8 = null;
        bitmapCamera8 = null;

        llSelectCamera9 = null;
        ivSelectCamera9 = null;
        tvSelectCamera9 = null;
        bitmapCamera9 = null;
    }
}
