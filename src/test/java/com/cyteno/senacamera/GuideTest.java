/*
 * Checks the connection guides, and where each one ends. From the drawer the app goes through
 * three guide screens (modes 3, 4, 5) to the Wi-Fi settings, and back through them. From camera
 * selection (mode 12) it goes through a pager whose page count differs per camera. Taps go through
 * click, which idles 200 ms so each screen change settles. wifiSettingsOpened checks that the last
 * request opened the Wi-Fi settings for a result and that the app is back on mode 1; one test then
 * feeds a result back and waits for the app to connect.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job: the connection guides, from the drawer and from camera selection, to the Wi-Fi settings. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    private void click(int id) throws Exception {
        app.activity.findViewById(id).performClick();
        // 200 ms lets the screen change finish before the next check.
        app.idle(200);
    }

    private boolean notConnectedDashboard() {
        View button = app.activity.findViewById(R.id.bt_dashboard_not_connected);
        // Unlike a connection check, this does not read the Wi-Fi status.
        return app.activity.mode == 1 && button != null && button.isShown();
    }

    /** The Wi-Fi settings were opened for a result, and the app went back to its dashboard. */
    private ShadowActivity.IntentForResult wifiSettingsOpened() {
        // Takes the next recorded start for a result.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.intent.getAction());
        assertEquals(1, app.activity.mode);
        return started;
    }

    /** The texts of the guide page shown now. */
    private String page(ViewPager pager) {
        // Texts of the view that FragmentGuideConnectPage.newInstance gives for the pager's
        // current item.
        return app.texts(FragmentGuideConnectPage.newInstance(pager, pager.getCurrentItem()).getView());
    }

    @Test
    public void drawerGuideStepsOpenTheWifiSettingsAndTheAppConnectsOnReturn() throws Exception {
        // Kind 0 without the flag, so the welcome pages come first.
        app = AppDriver.launch(0, false);
        for (int page = 0; page < 3; page++) {
            click(R.id.bt_welcome);
        }
        assertTrue(notConnectedDashboard());
        app.activity.navigationDrawerFragment.openDrawer();
        click(R.id.bt_drawer_guide);
        assertEquals(3, app.activity.mode);
        // Each tap moves to the next guide screen, mode 3, 4, then 5, each with its own text.
        assertTrue(app.screen().contains(app.activity.getString(R.string.connect_camera_page_content_power_on_10c_evo)));
        click(R.id.bt_connect_camera);
        assertEquals(4, app.activity.mode);
        assertTrue(app.screen().contains(app.activity.getString(R.string.connect_camera_page_content_camera_on_10c_evo)));
        click(R.id.bt_connect_camera_2);
        assertEquals(5, app.activity.mode);
        assertTrue(app.screen().contains(app.activity.getString(R.string.connect_camera_page_content_connect_your_camera1)));
        click(R.id.bt_connect_camera_3);
        ShadowActivity.IntentForResult started = wifiSettingsOpened();
        // The Wi-Fi settings are opened with request code 1001.
        assertEquals(1001, started.requestCode);

        // Back from the Wi-Fi settings, joined to the camera's network.
        app.controller.pause();
        // The result is delivered between pause and resume, in the order a return from another
        // screen brings.
        shadowOf(app.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        app.controller.resume();
        // Waits until the app is connected and shows the camera name it stored.
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusWifi == 1
                && app.screen().contains(app.activity.data.camera.name), 20000));
    }

    @Test
    public void backThroughTheDrawerGuideStepsStaysInTheApp() throws Exception {
        app = AppDriver.launch(-1, true);
        assertTrue(app.waitFor(this::notConnectedDashboard, 20000));
        app.activity.navigationDrawerFragment.openDrawer();
        click(R.id.bt_drawer_guide);
        click(R.id.bt_connect_camera);
        click(R.id.bt_connect_camera_2);
        assertEquals(5, app.activity.mode);
        // Back goes from 5 to 4 to 3 without finishing the activity.
        for (int mode = 4; mode >= 3; mode--) {
            app.activity.onBackPressed();
            app.idle(200);
            assertEquals(mode, app.activity.mode);
            assertFalse(app.activity.isFinishing());
        }
        app.activity.onBackPressed();
        app.idle(200);
        // One more back leaves the guide for mode 12, the screen that bt_dashboard_not_connected
        // opens in the tests below.
        assertEquals(12, app.activity.mode);
    }

    @Test
    public void selectedCameraShowsItsThreeGuidePages() throws Exception {
        app = AppDriver.launch(-1, true);
        assertTrue(app.waitFor(this::notConnectedDashboard, 20000));
        click(R.id.bt_dashboard_not_connected);
        assertEquals(12, app.activity.mode);
        // Camera 6 leads to mode 15, with a guide pager of three pages.
        click(R.id.ll_select_camera_6);
        assertEquals(15, app.activity.mode);
        ViewPager pager = (ViewPager) app.activity.findViewById(R.id.view_pager_guide);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(page(pager).contains(app.activity.getString(R.string.connect_camera_page_content_power_on_10c_evo)));
        // bt_guide_connect moves the pager one page on.
        click(R.id.bt_guide_connect);
        assertTrue(page(pager).contains(app.activity.getString(R.string.connect_camera_page_content_camera_on_10c_evo)));
        click(R.id.bt_guide_connect);
        String last = page(pager);
        assertTrue(last, last.contains(app.activity.getString(R.string.connect_camera_page_content_connect_your_camera1_10c_evo)));
        assertTrue(last.contains(app.activity.getString(R.string.connect_camera_page_content_connect_your_camera4_10c_evo)));
        assertTrue(app.screen().contains("[" + app.activity.getString(R.string.go_to_settings) + "]"));
        // Tapping the troubleshooting text on page 2 starts an ACTION_VIEW activity.
        FragmentGuideConnectPage.newInstance(pager, 2).getView()
                .findViewById(R.id.tv_guide_connect_page3_troublieshooting).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app.activity).getNextStartedActivity().getAction());
        // On the last page, the same button opens the Wi-Fi settings.
        click(R.id.bt_guide_connect);
        wifiSettingsOpened();
    }

    @Test
    public void guideBackStepsOutAndAnotherCameraGetsItsTwoPages() throws Exception {
        app = AppDriver.launch(-1, true);
        assertTrue(app.waitFor(this::notConnectedDashboard, 20000));
        click(R.id.bt_dashboard_not_connected);
        click(R.id.ll_select_camera_6);
        ViewPager pager = (ViewPager) app.activity.findViewById(R.id.view_pager_guide);
        click(R.id.bt_guide_connect);
        assertEquals(1, pager.getCurrentItem());
        // Back steps to the first page, then out to camera selection.
        app.activity.onBackPressed();
        app.idle(200);
        assertEquals(0, pager.getCurrentItem());
        app.activity.onBackPressed();
        app.idle(200);
        assertEquals(12, app.activity.mode);
        click(R.id.ll_select_camera_2);
        // Looked up again after choosing camera 2, so the count comes from the pager now shown.
        pager = (ViewPager) app.activity.findViewById(R.id.view_pager_guide);
        // Camera 2 gets two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(page(pager).contains(app.activity.getString(R.string.connect_camera_page_content_camera_on_momentum_pro)));
        click(R.id.bt_guide_connect);
        assertTrue(page(pager).contains(app.activity.getString(R.string.connect_camera_page_content_connect_your_camera1_momentum_pro)));
        assertTrue(app.screen().contains("[" + app.activity.getString(R.string.go_to_settings) + "]"));
        // On its second and last page, the button opens the Wi-Fi settings.
        click(R.id.bt_guide_connect);
        wifiSettingsOpened();
    }
}
