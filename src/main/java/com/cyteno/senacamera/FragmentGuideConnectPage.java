/*
 * Builds the pages of a three-step guide for connecting a camera, with each page's content chosen
 * by the camera that the activity's data has selected. newInstance hands out one cached instance
 * per page index and computes three vertical spacings from the screen height once, for all pages.
 * onCreateView inflates one layout holding four alternative page containers, binds their views and
 * makes exactly one container visible for the page index and selected camera. updateFragment, run
 * from onResume, then sets spacer heights, images and texts inside the container that was shown.
 * The camera tests in the two methods must agree, or content is written into a hidden container.
 */
package com.cyteno.senacamera;

import android.content.Intent;
import android.net.Uri;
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

import com.cyteno.senacamera.data.SenaCameraData;

/**
 * Each instance serves one page index, set by newInstance before its view exists, and every view
 * field below is usable only after onCreateView has bound it.
 */
public class FragmentGuideConnectPage extends Fragment {
	/**
	 * Four alternative page containers from the same layout. A page index does not map one-to-one
	 * to a container: for some cameras page 0 shows llPage2 and page 1 shows llPage3.
	 */
	private LinearLayout llPage1 = null;
	private LinearLayout ll10CProPage1 = null;
	private LinearLayout llPage2 = null;
	private LinearLayout llPage3 = null;

	/**
	 * Empty TextViews used as vertical spacers; updateFragment overwrites their layout heights
	 * with the screen-relative margins below.
	 */
	private TextView tvPage1ImageTitleMargin1 = null;
	private TextView tvPage1TitleContentMargin1 = null;
	private TextView tvPage1ContentContentMargin1 = null;
	private TextView tvPage1ImageTitleMargin2 = null;
	private TextView tvPage1TitleContentMargin2 = null;
	private TextView tv10CProPage1ImageTitleMargin1 = null;
	private TextView tv10CProPage1TitleContentMargin1 = null;
	private TextView tvPage2ImageTitleMargin1 = null;
	private TextView tvPage2TitleContentMargin1 = null;
	private TextView tvPage3ImageTitleMargin1 = null;
	private TextView tvPage3TitleContentMargin1 = null;
	private TextView tvPage3TitleContentMargin2 = null;
	private TextView tvPage3TitleContentMargin3 = null;
	private TextView tvPage3TitleContentMargin4 = null;
	private TextView tvPage3ContentTroubleshootingMargin1 = null;

	/**
	 * Images and texts of each container. Most are filled per camera in updateFragment, and the
	 * rest keep what the layout defines. The two MomentumPro views pad the page-2 image on both
	 * sides and are shown only for some cameras.
	 */
	private ImageView ivPage1Image1 = null;
	private TextView tvPage1Title1 = null;
	private TextView tvPage1Content1 = null;
	private ImageView ivPage1Image2 = null;
	private TextView tvPage1Title2 = null;
	private TextView tvPage1Content2 = null;
	private ImageView iv10CProPage1Image1 = null;
	private TextView tv10CProPage1Title1 = null;
	private TextView tv10CProPage1Content1 = null;
	private ImageView ivPage2Image1 = null;
	private TextView tvPage2Image1LeftMarginMomentumPro = null;
	private TextView tvPage2Image1RightMarginMomentumPro = null;
	private TextView tvPage2Title1 = null;
	private TextView tvPage2Content1 = null;
	private ImageView ivPage3Image1 = null;
	private TextView tvPage3Title1 = null;
	private TextView tvPage3ContentNumber1 = null;
	private TextView tvPage3Content1 = null;
	private TextView tvPage3ContentNumber2 = null;
	private TextView tvPage3Content2 = null;
	private TextView tvPage3ContentNumber3 = null;
	private TextView tvPage3Content3 = null;
	private TextView tvPage3Content4 = null;
	private TextView tvPage3Troubleshooting = null;

	/**
	 * Spacing ratios in thousandths of the screen height: 10, 12 and 40 give one, 1.2 and four
	 * percent.
	 */
	private static final int totalRatio = 1000;
	private static final int marginRatioImageTitle = 10;
	private static final int marginRatioTitleContent = 12;
	private static final int marginRatioContentContent = 40;

	/**
	 * Pixel spacings shared by all pages and computed in newInstance; zero means not yet computed.
	 */
	private static int marginImageTitle = 0;
	private static int marginTitleContent = 0;
	private static int marginContentContent = 0;

	/**
	 * One cached fragment per page index, held in static fields so repeated newInstance calls
	 * return the same objects.
	 */
	private static FragmentGuideConnectPage fragment1 = null;
	private static FragmentGuideConnectPage fragment2 = null;
	private static FragmentGuideConnectPage fragment3 = null;
	/**
	 * Pager shared by all pages; newInstance sets it only while it is null, so resetViewPager is
	 * the way to replace it.
	 */
	private static ViewPager viewPager = null;
	/**
	 * Read as 0, 1 or anything else, and every other value is treated as the third page
	 * throughout.
	 */
	int pageIndex = 0;

	/**
	 * Replaces the shared pager unconditionally, even with null, which lets the next newInstance
	 * call store its argument again.
	 */
	public static void resetViewPager(ViewPager viewPager_) {
		viewPager = viewPager_;
	}

	/**
	 * Returns the cached fragment for the index, creating it on first use. The page index is set
	 * only at creation, so a cached instance keeps its first index, and any index other than 0 or
	 * 1 yields the third fragment.
	 */
	public static FragmentGuideConnectPage newInstance(ViewPager viewPager_, int pageIndex) {
		// Only marginImageTitle is tested, and it guards all three values. With screenHeight 1920,
		// integer division gives 1920*10/1000 = 19, 1920*12/1000 = 23 and 1920*40/1000 = 76
		// pixels. If screenHeight is still 0, all three stay 0 and the calculation repeats on a
		// later call.
		if (marginImageTitle == 0) {
			marginImageTitle = MainActivity.screenHeight * marginRatioImageTitle / totalRatio;
			marginTitleContent = MainActivity.screenHeight * marginRatioTitleContent / totalRatio;
			marginContentContent = MainActivity.screenHeight * marginRatioContentContent / totalRatio;
		}
		FragmentGuideConnectPage fragment = null;
		if (pageIndex == 0) {
			if (fragment1 == null){
				fragment1 = new FragmentGuideConnectPage();
				fragment1.setPageIndex(pageIndex);
			}
			fragment = fragment1;
		} else if (pageIndex == 1) {
			if (fragment2 == null){
				fragment2 = new FragmentGuideConnectPage();
				fragment2.setPageIndex(pageIndex);
			}
			fragment = fragment2;
		} else {
			if (fragment3 == null){
				fragment3 = new FragmentGuideConnectPage();
				fragment3.setPageIndex(pageIndex);
			}
			fragment = fragment3;
		}

		// Only the first non-null pager passed in is kept; later arguments are ignored until
		// resetViewPager clears or replaces it.
		if (viewPager == null) {
			viewPager = viewPager_;
		}

		return fragment;
	}

	/**
	 * Called by newInstance right after construction. Changing it after onCreateView would make
	 * updateFragment fill a different container than the one made visible.
	 */
	public void setPageIndex(int pageIndex_) {
		pageIndex = pageIndex_;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Fills the container that onCreateView made visible, using the camera selected at the time of
	 * the call. It relies on the view fields being bound, which holds when it runs from onResume.
	 */
	public void updateFragment() {
		final MainActivity activity = (MainActivity)getActivity();
		// With no attached activity there are no resources or camera selection to read, so nothing
		// is updated.
		if (activity == null) {
			return;
		}

		// First page: the five cameras in this test use the dedicated power-on container, and the
		// four in the next test reuse the page-2 container. All others get only spacing on the
		// generic page-1 container, whose images and texts come from the layout.
		if (this.pageIndex == 0) {
			if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO ||
					activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C ||
					activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C) {
				// Spacers are resized by writing into their existing layout params, so the new
				// height shows at the next layout pass.
				tv10CProPage1ImageTitleMargin1.getLayoutParams().height = marginImageTitle;
				tv10CProPage1TitleContentMargin1.getLayoutParams().height = marginTitleContent;
				
				if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
					iv10CProPage1Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_power_on_10c_pro, null));
					tv10CProPage1Title1.setText(activity.getResources().getString(R.string.connect_camera_page_power_on));
					tv10CProPage1Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_power_on_10c_pro));
				} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C) {
					// The 50C and HD50C have a power-on image of their own but share their
					// description text with the 10C_EVO.
					iv10CProPage1Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_power_on_50c_evo, null));
					tv10CProPage1Title1.setText(activity.getResources().getString(R.string.connect_camera_page_power_on));
					tv10CProPage1Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_power_on_10c_evo));
				} else {
					// The cameras left in this group are the 10C_EVO and the KCA_HX7C.
					iv10CProPage1Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_power_on_10c_evo, null));
					tv10CProPage1Title1.setText(activity.getResources().getString(R.string.connect_camera_page_power_on));
					tv10CProPage1Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_power_on_10c_evo));
				}
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM
    				|| activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO
					||activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) {
				// these cameras show the page 2 layout on the first page
				tvPage2ImageTitleMargin1.getLayoutParams().height = marginImageTitle;
				tvPage2TitleContentMargin1.getLayoutParams().height = marginTitleContent;
				// Side padding is hidden first and shown again only in the branches that need it,
				// because the views keep their visibility from an earlier resume of the same view.
				tvPage2Image1LeftMarginMomentumPro.setVisibility(View.GONE);
				tvPage2Image1RightMarginMomentumPro.setVisibility(View.GONE);
			
				// Both Momentum variants get the padded image. PRISM_TUBE_WIFI keeps the side
				// views hidden and has its own image and text.
				if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) {
					tvPage2Image1LeftMarginMomentumPro.setVisibility(View.VISIBLE);
					tvPage2Image1RightMarginMomentumPro.setVisibility(View.VISIBLE);
					ivPage2Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_camera_on_momentum_pro, null));
					tvPage2Title1.setText(activity.getResources().getString(R.string.connect_camera_page_camera_on));
					tvPage2Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_camera_on_momentum_pro));
				} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI){
					ivPage2Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_camera_on_prism_tube_wifi, null));
					tvPage2Title1.setText(activity.getResources().getString(R.string.connect_camera_page_camera_on));
					tvPage2Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_camera_on_prism_tube_wifi));
				} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
					// PRORIDE_EVO_CAM reuses the padded image and the text of the MOMENTUM_PRO
					// branch.
					tvPage2Image1LeftMarginMomentumPro.setVisibility(View.VISIBLE);
					tvPage2Image1RightMarginMomentumPro.setVisibility(View.VISIBLE);
					ivPage2Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_camera_on_momentum_pro, null));
					tvPage2Title1.setText(activity.getResources().getString(R.string.connect_camera_page_camera_on));
					tvPage2Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_camera_on_momentum_pro));
				}
			} else {
				// Generic first page: only the five spacers change.
				tvPage1ImageTitleMargin1.getLayoutParams().height = marginImageTitle;
				tvPage1TitleContentMargin1.getLayoutParams().height = marginTitleContent;
				tvPage1ContentContentMargin1.getLayoutParams().height = marginContentContent;
				tvPage1ImageTitleMargin2.getLayoutParams().height = marginImageTitle;
				tvPage1TitleContentMargin2.getLayoutParams().height = marginTitleContent;
			}
		} else if (this.pageIndex == 1) {
			// Second page: the page-2 spacers are sized even for cameras whose second page shows
			// the page-3 container.
			tvPage2ImageTitleMargin1.getLayoutParams().height = marginImageTitle;
			tvPage2TitleContentMargin1.getLayoutParams().height = marginTitleContent;
			tvPage2Image1LeftMarginMomentumPro.setVisibility(View.GONE);
			tvPage2Image1RightMarginMomentumPro.setVisibility(View.GONE);

			// these cameras show the page 3 layout on the second page
			if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO) {
				// For these cameras only the page-3 step texts are filled. Its spacers keep their
				// layout heights, because page-3 sizing runs only for the third page, and the
				// fourth step and its spacer are made visible here.
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_momentum_pro));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_momentum_pro));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) {
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_momentum_inc_pro));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_momentum_inc_pro));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI) {
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_prism_tube_wifi));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_prism_tube_wifi));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
				// From here on the page-2 container is shown, with a camera-on picture per model.
				// The 50C and HD50C pair their own image with the 10C_EVO text.
				ivPage2Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_camera_on_10c_pro, null));
				tvPage2Title1.setText(activity.getResources().getString(R.string.connect_camera_page_camera_on));
				tvPage2Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_camera_on_10c_pro));
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C) {
				ivPage2Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_camera_on_10c_evo, null));
				tvPage2Title1.setText(activity.getResources().getString(R.string.connect_camera_page_camera_on));
				tvPage2Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_camera_on_10c_evo));
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C) {
				ivPage2Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_camera_on_50c_evo, null));
				tvPage2Title1.setText(activity.getResources().getString(R.string.connect_camera_page_camera_on));
				tvPage2Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_camera_on_10c_evo));
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
				// PRORIDE_EVO_CAM also shows the page-3 container on this page, with its own first
				// and fourth steps.
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_proride_evo_cam));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_proride_evo_cam));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else {
				// Cameras not named above get the generic Wi-Fi-on step.
				ivPage2Image1.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.connect_camera_page_wifi_on, null));
				tvPage2Title1.setText(activity.getResources().getString(R.string.connect_camera_page_wifi_on));
				tvPage2Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_wifi_on));
			}
		} else {
			// Third page: every spacer is sized and the fourth step starts hidden. Each named
			// camera shows it again with its own text, and the default keeps three generic steps.
			tvPage3ImageTitleMargin1.getLayoutParams().height = marginImageTitle;
			tvPage3TitleContentMargin1.getLayoutParams().height = marginTitleContent;
			tvPage3TitleContentMargin2.getLayoutParams().height = marginTitleContent;
			tvPage3TitleContentMargin3.getLayoutParams().height = marginTitleContent;
			tvPage3TitleContentMargin4.getLayoutParams().height = marginTitleContent;
			// Hiding first matters because the same views survive between resumes; without it the
			// default branch could still show a fourth step left over from another camera.
			tvPage3TitleContentMargin4.setVisibility(View.GONE);
			tvPage3Content4.setVisibility(View.GONE);
			// PRISM_TUBE_WIFI uses the generic second step, while the other named cameras below
			// use a model-group variant of it.
			if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI) {
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_prism_tube_wifi));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_prism_tube_wifi));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_10c_pro));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_10c_pro));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO) {
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_10c_evo));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_10c_evo));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C) {
				// KCA_HX7C also differs in steps two and three, with text resources of its own.
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_kca_hx7c));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_kdw00000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3_kenwood));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_kca_hx7c));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C) {
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_50c));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_50c));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
					tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_proride_evo_cam));
					tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
					tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
					tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_proride_evo_cam));
					tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
					tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO) {
					tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_momentum_pro));
					tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
					tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
					tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_momentum_pro));
					tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
					tvPage3Content4.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) {
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1_momentum_inc_pro));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2_sena0000));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
				tvPage3Content4.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera4_momentum_inc_pro));
				tvPage3TitleContentMargin4.setVisibility(View.VISIBLE);
				tvPage3Content4.setVisibility(View.VISIBLE);
			}else{
				// Unlisted cameras: three generic steps, and the fourth stays hidden from the
				// reset above.
				tvPage3Content1.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera1));
				tvPage3Content2.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera2));
				tvPage3Content3.setText(activity.getResources().getString(R.string.connect_camera_page_content_connect_your_camera3));
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final MainActivity activity = (MainActivity)this.getActivity();
		// attachToRoot is false, so the container only supplies layout params and the fragment
		// machinery adds the returned view itself.
		final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_main_guide_connect_page, container, false);
		
		// Views of all four containers are bound on every page, because the container used depends
		// on the camera as well as the page index.
		llPage1 = (LinearLayout) view.findViewById(R.id.ll_guide_connect_page1);
		tvPage1ImageTitleMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_image_title_margin1);
		tvPage1TitleContentMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_title_content_margin1);
		tvPage1ContentContentMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_content_content_margin1);
		tvPage1ImageTitleMargin2 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_image_title_margin2);
		tvPage1TitleContentMargin2 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_title_content_margin2);
		ivPage1Image1 = (ImageView) view.findViewById(R.id.iv_guide_connect_page1_image1);
		tvPage1Title1 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_title1);
		tvPage1Content1 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_content1);
		ivPage1Image2 = (ImageView) view.findViewById(R.id.iv_guide_connect_page1_image2);
		tvPage1Title2 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_title2);
		tvPage1Content2 = (TextView) view.findViewById(R.id.tv_guide_connect_page1_content2);
		
		ll10CProPage1 = (LinearLayout) view.findViewById(R.id.ll_guide_connect_10c_pro_page1);
		tv10CProPage1ImageTitleMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_10c_pro_page1_image_title_margin1);
		tv10CProPage1TitleContentMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_10c_pro_page1_title_content_margin1);
		iv10CProPage1Image1 = (ImageView) view.findViewById(R.id.iv_guide_connect_10c_pro_page1_image1);
		tv10CProPage1Title1 = (TextView) view.findViewById(R.id.tv_guide_connect_10c_pro_page1_title1);
		tv10CProPage1Content1 = (TextView) view.findViewById(R.id.tv_guide_connect_10c_pro_page1_content1);
		
		llPage2 = (LinearLayout) view.findViewById(R.id.ll_guide_connect_page2);
		tvPage2ImageTitleMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page2_image_title_margin1);
		tvPage2TitleContentMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page2_title_content_margin1);
		ivPage2Image1 = (ImageView) view.findViewById(R.id.iv_guide_connect_page2_image1);
		tvPage2Image1LeftMarginMomentumPro = (TextView) view.findViewById(R.id.tv_guide_connect_page2_image1_left_margin_momentum_pro);
		tvPage2Image1RightMarginMomentumPro = (TextView) view.findViewById(R.id.tv_guide_connect_page2_image1_right_margin_momentum_pro);
		tvPage2Title1 = (TextView) view.findViewById(R.id.tv_guide_connect_page2_title1);
		tvPage2Content1 = (TextView) view.findViewById(R.id.tv_guide_connect_page2_content1);
		
		llPage3 = (LinearLayout) view.findViewById(R.id.ll_guide_connect_page3);
		tvPage3ImageTitleMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_image_title_margin1);
		tvPage3TitleContentMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_title_content_margin1);
		tvPage3TitleContentMargin2 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_title_content_margin2);
		tvPage3TitleContentMargin3 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_title_content_margin3);
		tvPage3TitleContentMargin4 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_title_content_margin4);
		tvPage3ContentTroubleshootingMargin1 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content_troublieshooting_margin1);
		ivPage3Image1 = (ImageView) view.findViewById(R.id.iv_guide_connect_page3_image1);
		tvPage3Title1 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_title1);
		tvPage3ContentNumber1 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content_number1);
		tvPage3Content1 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content1);
		tvPage3ContentNumber2 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content_number2);
		tvPage3Content2 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content2);
		tvPage3ContentNumber3 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content_number3);
		tvPage3Content3 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content3);
		tvPage3Content4 = (TextView) view.findViewById(R.id.tv_guide_connect_page3_content4);
		tvPage3Troubleshooting = (TextView) view.findViewById(R.id.tv_guide_connect_page3_troublieshooting);
		
		// Opens the troubleshooting page outside the app through an ACTION_VIEW intent.
		tvPage3Troubleshooting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity is read at click time, not captured, and the activity's
				// actionEnabled result decides whether the tap does anything.
				if (!((MainActivity)getActivity()).actionEnabled()) {
					return;
				}
				final Uri uri = Uri.parse("https://support.camera-vendor.example/app/CameraApp.html");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		
		// All containers start hidden and then exactly one is shown. INVISIBLE hides a container
		// but, unlike GONE, keeps the space it takes in its parent's layout.
		llPage1.setVisibility(View.INVISIBLE);
		ll10CProPage1.setVisibility(View.INVISIBLE);
		llPage2.setVisibility(View.INVISIBLE);
		llPage3.setVisibility(View.INVISIBLE);

		// These tests must match updateFragment. Page 0 picks the power-on container for five
		// cameras, the page-2 container for four others, and page 1 otherwise. Page 1 picks page 3
		// for four cameras and page 2 otherwise. Any other index shows page 3.
		if (this.pageIndex == 0) {
			if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO ||
					activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C ||
					activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C ||activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C) {
				ll10CProPage1.setVisibility(View.VISIBLE);
			} else if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI ||
					activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM ||
					activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO ||
					activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) {
				llPage2.setVisibility(View.VISIBLE);
			} else {
				llPage1.setVisibility(View.VISIBLE);
			}
		} else if (this.pageIndex == 1) {
			if (activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO
					|| activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI || activity.data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
				llPage3.setVisibility(View.VISIBLE);
			} else {
				llPage2.setVisibility(View.VISIBLE);
			}
		} else {
			llPage3.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.updateFragment();
	}
}
