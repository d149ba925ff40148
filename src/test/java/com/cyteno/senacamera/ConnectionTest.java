/*
 * Checks connecting to and leaving a camera of kind 0 or 1, what the dashboard shows about it, and
 * how camera events, About and the settings' firmware row reach the screen. connect launches with
 * a camera in reach and waits until connected holds. connectFirstTime instead launches without
 * that flag, lets a test shape the camera state first, steps through three welcome pages, then
 * pauses and resumes the activity to make the app connect. Tests then drive the camera through
 * app.camera (pushEvent, notifyApp, stop) or its state, and poll the activity's mode, status
 * fields and views with app.waitFor or app.pushUntil.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.Consumer;

import com.cyteno.senacamera.comm.CameraSniffer;

import camerastub.CameraState;

/**
 * Jobs: disconnecting, the camera's status on the dashboard, the camera clock set on connecting,
 * camera events updating the screens, About, and the camera's firmware version in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    /** Launches with a camera of the kind in reach and waits for the connected dashboard. */
    private void connect(int kind) throws Exception {
        app = AppDriver.launch(kind, true);
        // Waits up to 20 s for the connected dashboard.
        assertTrue(app.waitFor(this::connected, 20000));
    }

    /**
     * A first launch with the camera set up as given: the welcome pages, then the app brought
     * back to the front, which connects it.
     */
    private void connectFirstTime(int kind, Consumer<CameraState> setUp) throws Exception {
        app = AppDriver.launch(kind, false);
        // Applied before the welcome pages, so the camera already has this state when the app
        // first connects.
        setUp.accept(app.camera.state);
        for (int page = 0; page < 3; page++) {
            app.activity.findViewById(R.id.bt_welcome).performClick();
            // A short idle lets each welcome page change settle before the next tap.
            app.idle(100);
        }
        // Pausing and resuming the activity is what makes the app look for the camera here.
        app.controller.pause().resume();
        assertTrue(app.waitFor(this::connected, 20000));
    }

    private boolean connected() {
        // Connected means mode 1 with Wi-Fi status 1, no progress overlay and a battery view
        // present.
        return app.activity.mode == 1 && app.activity.statusWifi == 1 && app.activity.statusProgressBar == 0
                && app.activity.findViewById(R.id.iv_dashboard_battery) != null;
    }

    private boolean notConnected() {
        View button = app.activity.findViewById(R.id.bt_dashboard_not_connected);
        // Not connected means mode 1 with Wi-Fi status 0 and the not-connected button visible.
        return app.activity.mode == 1 && app.activity.statusWifi == 0 && button != null && button.isShown();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) app.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        View view = app.activity.findViewById(id);
        // Only VISIBLE counts; INVISIBLE, GONE and a missing view all read as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Empty when no dialog exists or the latest one is dismissed, so asserting "" means no
        // dialog is showing.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }

    // Job 2: disconnect

    @Test
    public void backOnTheDashboardDisconnectsAnHttpCamera() throws Exception {
        connect(0);
        app.activity.onBackPressed();
        assertTrue(app.waitFor(this::notConnected, 5000));
        // Leaving also drops the activity's sniffer reference.
        assertEquals(null, app.activity.cameraSniffer);
    }

    @Test
    public void backOnTheDashboardEndsAnAmbarellaCamerasSession() throws Exception {
        connect(1);
        app.activity.onBackPressed();
        assertTrue(app.waitFor(this::notConnected, 5000));
        // The camera must receive a request whose JSON carries msg_id 258 within 3 s of leaving;
        // the requests are searched as text.
        assertTrue(app.waitFor(() -> app.camera.state.requests.toString().contains("\"msg_id\":258"), 3000));
    }

    @Test
    public void anHttpCameraSwitchingOffLeavesTheDashboard() throws Exception {
        connect(0);
        // Repeats the PowerOff push until the dashboard shows not connected.
        assertTrue(app.pushUntil(() -> app.camera.pushEvent("PowerOff", "YES"), this::notConnected, 5000));
    }

    @Test
    public void anAmbarellaCameraForcingADisconnectLeavesTheDashboard() throws Exception {
        connect(1);
        app.camera.notifyApp("force_disconnect", null);
        assertTrue(app.waitFor(this::notConnected, 5000));
    }

    @Test
    public void anAmbarellaCameraClosingItsConnectionLeavesTheDashboard() throws Exception {
        connect(1);
        // Closes the camera's side of the connection without sending any message.
        app.camera.stop();
        assertTrue(app.waitFor(this::notConnected, 5000));
    }

    @Test
    public void comingBackOnAnotherWifiNetworkDisconnects() throws Exception {
        connect(0);
        // SSIDs are given in quotes, as WifiInfo reports them.
        joinWifi("\"CameraStandIn\"");
        app.controller.pause().resume();
        app.idle(300);
        // Resuming on this network keeps the connection.
        assertTrue(connected());
        app.controller.pause();
        joinWifi("\"Home\"");
        // Resuming on another network ends it.
        app.controller.resume();
        assertTrue(app.waitFor(this::notConnected, 5000));
    }

    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // COMPLETED marks the join as finished rather than in progress.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        // Set on the application context's WifiManager, which is the one read here.
        shadowOf((WifiManager) app.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    // Job 4: the camera's status on the dashboard

    @Test
    public void dashboardShowsAnHttpCamerasNameBatteryAndCardError() throws Exception {
        connectFirstTime(0, cam -> {
            // At 30 % battery, the asserted icon is ic_battery_25.
            cam.battery = 30;
            cam.sd = CameraState.SD_ERROR;
        });
        // The model name the camera reports (the stand-in's for a model without a name of its own).
        assertTrue(app.screen().contains("[Camera " + app.activity.getString(R.string.l0c_pro_id) + "]"));
        assertEquals(R.drawable.ic_battery_25, icon(R.id.iv_dashboard_battery));
        // A card error hides the media icon and shows the card error icon instead.
        assertFalse(shown(R.id.iv_dashboard_media));
        assertTrue(shown(R.id.iv_dashboard_sd0_error));
        assertEquals(R.drawable.ic_dashboard_sd0_error, icon(R.id.iv_dashboard_sd0_error));
        // A card error on kind 0 brings no dialog.
        assertEquals("", dialogMessage());
    }

    @Test
    public void dashboardShowsAnAmbarellaCamerasNameChargingBatteryAndMedia() throws Exception {
        connectFirstTime(1, cam -> {
            // At 90 % on external power, the asserted icon is ic_battery_75_charge.
            cam.battery = 90;
            cam.externalPower = true;
        });
        assertTrue(app.screen().contains("[" + app.activity.getString(R.string.l0c_evo) + "]"));
        assertEquals(R.drawable.ic_battery_75_charge, icon(R.id.iv_dashboard_battery));
        assertTrue(shown(R.id.iv_dashboard_media));
        assertFalse(shown(R.id.iv_dashboard_sd0_error));
    }

    @Test
    public void anUnformattedCardAsksToFormatOnConnecting() throws Exception {
        connectFirstTime(0, cam -> cam.sd = CameraState.SD_UNFORMATTED);
        assertEquals(app.activity.getString(R.string.dialog_message_format_fs_not_match_sd_card), dialogMessage());
        // An unformatted card gets its own icon as well as the prompt.
        assertEquals(R.drawable.ic_dashboard_sd0_fs_not_match, icon(R.id.iv_dashboard_sd0_error));
    }

    @Test
    public void anAmbarellaCardErrorAsksToFormatOnConnecting() throws Exception {
        // On kind 1, the same card error state that kind 0 shows only as an icon brings the format
        // prompt.
        connectFirstTime(1, cam -> cam.sd = CameraState.SD_ERROR);
        // The prompt may come after connected already holds, so the test waits for it.
        assertTrue(app.waitFor(() -> !dialogMessage().isEmpty(), 3000));
        assertEquals(app.activity.getString(R.string.dialog_message_format_fs_not_match_sd_card), dialogMessage());
        assertFalse(shown(R.id.iv_dashboard_media));
    }

    // Job 19: the camera clock set on connecting

    @Test
    public void connectingSetsAnHttpCamerasClock() throws Exception {
        // The camera clock is five days behind; after connecting, its offset must be under 2 s.
        connectFirstTime(0, cam -> cam.setClock(System.currentTimeMillis() - 5L * 24 * 3600 * 1000));
        assertTrue(Math.abs(app.camera.state.clockOffsetMs) < 2000);
        assertTrue(ShadowToast.showedToast(app.activity.getString(R.string.toast_date_set)));
    }

    @Test
    public void connectingSetsAnAmbarellaCamerasClock() throws Exception {
        // This time the clock is three hours ahead; the toast may lag the connection, so the test
        // waits for it.
        connectFirstTime(1, cam -> cam.setClock(System.currentTimeMillis() + 3L * 3600 * 1000));
        assertTrue(Math.abs(app.camera.state.clockOffsetMs) < 2000);
        assertTrue(app.waitFor(() -> ShadowToast.showedToast(app.activity.getString(R.string.toast_date_set)), 2000));
    }

    // Job 20: camera events updating the screens

    @Test
    public void httpCameraPushesUpdateTheDashboard() throws Throwable {
        connect(0);
        // A listener that never ran, finalized by the collector, leaves the running one listening.
        new CameraSniffer().finalize();
        // At 10 % battery, the asserted icon is ic_battery_0.
        app.camera.state.battery = 10;
        assertTrue(app.pushUntil(app.camera.state::changed, () -> icon(R.id.iv_dashboard_battery) == R.drawable.ic_battery_0, 5000));
        // A card needing a format, pushed while on the dashboard, brings the format prompt.
        app.camera.state.sd = CameraState.SD_UNFORMATTED;
        assertTrue(app.pushUntil(app.camera.state::changed, () -> shown(R.id.iv_dashboard_sd0_error), 5000));
        assertFalse(shown(R.id.iv_dashboard_media));
        assertEquals(app.activity.getString(R.string.dialog_message_format_fs_not_match_sd_card), dialogMessage());
    }

    @Test
    public void ambarellaNotificationsUpdateTheDashboard() throws Exception {
        connect(1);
        // The notification carries level 10.
        app.camera.notifyApp("low_battery_warning", 10);
        assertTrue(app.waitFor(() -> icon(R.id.iv_dashboard_battery) == R.drawable.ic_battery_0, 5000));
        // A charger connection turns the same level into the charging icon.
        app.camera.notifyApp("camera_connect_to_charger", null);
        assertTrue(app.waitFor(() -> icon(R.id.iv_dashboard_battery) == R.drawable.ic_battery_0_charge, 5000));
        // The state is set before the notification, so the camera's state agrees with it if the
        // app asks.
        app.camera.state.sd = CameraState.SD_NONE;
        app.camera.notifyApp("card_removed", null);
        assertTrue(app.waitFor(() -> shown(R.id.iv_dashboard_sd0_error), 5000));
        assertFalse(shown(R.id.iv_dashboard_media));
    }

    // Job 17: About

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        // Kind -1 launches with no camera, so the app stays not connected.
        app = AppDriver.launch(-1, true);
        assertTrue(app.waitFor(this::notConnected, 20000));
        // app.screen() writes each text in brackets, so the version reads as "[name version]".
        String version = "[" + app.activity.getString(R.string.app_version_string) + " "
                + app.activity.getString(R.string.app_version_string_version) + "]";
        // About is reached two ways: from the drawer and, after back, from the not-connected
        // dashboard's About icon.
        app.activity.navigationDrawerFragment.openDrawer();
        app.activity.findViewById(R.id.bt_drawer_about).performClick();
        assertTrue(app.waitFor(() -> app.activity.mode == 6 && app.screen().contains(version), 3000));
        app.activity.onBackPressed();
        assertTrue(app.waitFor(this::notConnected, 3000));
        app.activity.findViewById(R.id.iv_dashboard_not_connected_about).performClick();
        assertTrue(app.waitFor(() -> app.activity.mode == 6 && app.screen().contains(version), 3000));
    }

    // Job 18: the camera's firmware version on the settings screen, reached by live preview -> Set

    private void firmwareVersionShownInSettings(int kind) throws Exception {
        connect(kind);
        app.activity.findViewById(R.id.iv_dashboard_preview).performClick();
        // Mode 10 follows the preview tap, then Set leads to mode 7; settings may take up to 30 s
        // to load.
        assertTrue(app.waitFor(() -> app.activity.mode == 10 && app.activity.statusProgressBar == 0, 10000));
        app.activity.findViewById(R.id.iv_live_preview_menu_set).performClick();
        assertTrue(app.waitFor(() -> app.activity.mode == 7 && app.activity.statusProgressBar == 0, 30000));
        ListView rows = (ListView) app.activity.findViewById(R.id.lv_settings);
        // Scrolls to the last row so it is laid out and appears in app.screen().
        rows.setSelection(rows.getCount() - 1);
        // The title and the camera's firmware value appear as two bracketed texts side by side.
        String row = "[" + app.activity.getString(R.string.camera_firmware_version) + "][" + app.camera.state.firmware + "]";
        assertTrue(app.waitFor(() -> app.screen().contains(row), 2000));
    }

    @Test
    public void settingsShowAnHttpCamerasFirmwareVersion() throws Exception {
        firmwareVersionShownInSettings(0);
    }

    @Test
    public void settingsShowAnAmbarellaCamerasFirmwareVersion() throws Exception {
        firmwareVersionShownInSettings(1);
    }
}
