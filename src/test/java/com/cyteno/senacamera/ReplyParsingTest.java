/*
 * Drives the app through AppDriver, launched with a camera kind, and checks how it reads what the
 * camera sends back. Replies are fed straight to the activity through triggerHandler or
 * applyAmbarellaResponse, sent as UDP packets, or produced by changing the camera's state and
 * letting the app reconnect through pause and resume. Each check polls activity fields with
 * waitFor rather than assuming a reply was handled at once. connected and disconnected define the
 * two states most steps wait for.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The rules the camera jobs rest on: type-0 replies and their error codes, the UDP status push
 * checksum, Ambarella reply framing and error values, model → camera, firmware feature gates.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {
    /**
     * Set by each test's launch and closed after the test.
     */
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    private boolean connected() throws Exception {
        // The progress bar must be gone as well, so a connection still under way does not count;
        // the wait lasts up to 15 s.
        return app.waitFor(() -> app.activity.mode == 1 && app.activity.statusWifi == 1 && app.activity.statusProgressBar == 0, 15000);
    }

    private boolean disconnected() throws Exception {
        // Besides the flags, the not-connected button must be present and shown, so flags set
        // before the dashboard is redrawn do not pass.
        return app.waitFor(() -> app.activity.mode == 1 && app.activity.statusWifi == 0 && app.activity.statusProgressBar == 0
                && app.activity.findViewById(R.id.bt_dashboard_not_connected) != null
                && app.activity.findViewById(R.id.bt_dashboard_not_connected).isShown(), 15000);
    }

    /** Leaves the app and comes back to it, as from the phone's Wi-Fi settings: it connects again. */
    private void reconnect() throws Exception {
        // Pausing and resuming the activity makes it connect again; the test fails if that takes
        // longer than 15 s.
        app.controller.pause().resume();
        assertTrue(connected());
    }

    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has opened yet, which the assertEquals(null, ...) checks below rely
        // on.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void recordAndDeleteErrorCodesShowTheirWarnings() throws Exception {
        app = AppDriver.launch(-1, true);
        assertTrue(disconnected());
        String[][] cases = {{"716", "dialog_message_no_sd_card"}, {"718", "dialog_message_sd_card_error"},
                {"719", "dialog_message_sd_card_full"}, {"720", "dialog_message_sd_card_full"}};
        for (String[] c : cases) {
            app.activity.mode = 10;   // a record reply arrives on the live preview
            app.activity.triggerHandler(103, c[0] + "\nError\n");
            // Setting mode to 10 first makes the return to mode 1 the sign that this reply was
            // handled.
            assertTrue(c[0], app.waitFor(() -> app.activity.mode == 1, 10000));
            // The expected text is looked up by resource name, so 719 and 720 are both expected to
            // show the same message.
            int message = app.activity.getResources().getIdentifier(c[1], "string", app.activity.getPackageName());
            assertEquals(c[0], app.activity.getString(message), latestDialogMessage());
        }
        // Kept so the OK reply can be shown to open no new dialog: the latest dialog must still be
        // this same object.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        app.activity.mode = 10;
        app.activity.triggerHandler(103, "0\nOK\n");
        assertTrue(app.waitFor(() -> app.activity.mode == 1, 10000));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // A locked file the camera would not delete.
        app.activity.triggerHandler(121, "723\nLocked\n");
        // No mode change marks this reply, so the wait is on the dialog text itself.
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.dialog_message_file_lock).equals(latestDialogMessage()), 5000));
    }

    @Test
    public void malformedOrMissingType0RepliesDisconnect() throws Exception {
        app = AppDriver.launch(0, true);
        assertTrue(connected());
        Object[][] cases = {
                {9, null},                                                    // basic info: no reply, and no type-1 camera either
                {9, "<camera><fwversion>1.0</fwversion><modelname>A</modelname></camera>"},   // no model id
                {107, "1\nFAIL\n"},                                           // clock not set
                {2, "RecordStatus=Unknown\nSensorMode=Videomode\n"},          // neither Standby nor Recording
                {3, null}, {10, null},
                {8, "VideoMode=NORMAL\nVideoRes=1080P30\n"},                  // settings without SD0=
                {11, "<list><amount>1</amount><file><name>/SD/NORMAL/A.MP4</name></file></list>"},   // file without size/attr/time
        };
        for (Object[] c : cases) {
            // A null reply means the camera does not answer that request.
            app.activity.triggerHandler((Integer) c[0], (String) c[1]);
            assertTrue("reply " + c[0] + " " + c[1], disconnected());
            // Each case leaves the app disconnected, so it reconnects before the next case.
            reconnect();
        }
    }

    /** Back on the connected dashboard disconnects; the camera then changes; coming back connects again. */
    private void switchCamera(Runnable change) throws Exception {
        app.activity.onBackPressed();
        assertTrue(disconnected());
        // The change runs only once the app has let go of the camera, so it takes effect on the
        // next connection; the caller waits for that connection.
        change.run();
        app.controller.pause().resume();
    }

    @Test
    public void type0ModelIdPicksTheCamera() throws Exception {
        app = AppDriver.launch(0, true);
        assertTrue(connected());
        // model id, camera index, name shown instead of the camera's own (null: its own)
        Object[][] cases = {{"x1_pro_id", 3, null}, {"prism_tube_wifi_id", 4, null}, {"momentum_inc_pro_id", 0, null},
                {"proride_evo_cam_id", 8, app.activity.getString(R.string.proride_evo_cam)},
                {"l0c_pro_id", 2, null}, {"999", 1, app.activity.getString(R.string.momentum_pro)}};   // unknown id: falls back
        for (Object[] c : cases) {
            switchCamera(() -> app.camera.state.model = (String) c[0]);
            assertTrue(c[0].toString(), connected());
            assertEquals(c[0].toString(), c[1], app.activity.data.cameraIndexSelected);
            if (c[2] != null) {
                // app.screen() is searched for the name inside brackets.
                assertTrue(app.screen().contains("[" + c[2] + "]"));
            }
        }
    }

    @Test
    public void statusPushesWithABadChecksumAreDropped() throws Exception {
        app = AppDriver.launch(0, true);
        assertTrue(connected());
        // Taken before the pushes, to show afterwards that the pushes carrying SD0=NONE changed
        // nothing.
        int sd0 = app.activity.data.camera.sd0Status;
        // Each round sends the two bad pushes before the good one, to port 49142 on this device.
        // The wait ends once the battery level reads 42, a value only the valid push carries.
        assertTrue(app.pushUntil(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                for (String push : new String[]{
                        withChecksum("Power=17\nSD0=NONE\n", 1),   // wrong sum
                        "Power=18\nSD0=NONE\n",                     // no CHKSUM=
                        withChecksum("Power=42\n", 0)}) {
                    byte[] bytes = push.getBytes();
                    socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), 49142));
                }
            }
        }, () -> app.activity.data.camera.batteryLevel == 42, 5000));
        assertEquals(sd0, app.activity.data.camera.sd0Status);
    }

    private static String withChecksum(String body, int error) {
        // Sums the character codes of the body and appends the total plus error after CHKSUM=,
        // with no newline. For "Power=42\n" the sum is 698, so error 0 gives CHKSUM=698 and error
        // 1 gives 699.
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum += c;
        }
        return body + "CHKSUM=" + (sum + error);
    }

    @Test
    public void ambarellaRepliesAreFramedAndErrorsDisconnect() throws Exception {
        app = AppDriver.launch(1, true);
        assertTrue(connected());
        // Half a reply is kept for the next read, and nothing is done with it yet.
        assertFalse(app.activity.applyAmbarellaResponse("{\"rval\":0,\"msg_"));
        // A failed format shows nothing, and the camera stays connected.
        assertTrue(app.activity.applyAmbarellaResponse("{\"rval\":-1,\"msg_id\":4}"));
        // Gives the app time to open a dialog if it were going to, so the null check below does
        // not run too early.
        app.idle(200);
        assertEquals(null, latestDialogMessage());
        assertEquals(1, app.activity.statusWifi);
        // Two replies in one read: both are applied.
        assertTrue(app.activity.applyAmbarellaResponse("{\"rval\":0,\"msg_id\":4}{\"rval\":-4,\"msg_id\":261}"));
        // The format reply (msg_id 4, rval 0) shows the completed message. msg_id 261 with rval -4
        // is the reply the app disconnects on, since a failed format alone kept it connected.
        assertTrue(disconnected());
        assertEquals(app.activity.getString(R.string.dialog_message_format_sd_card_completed), latestDialogMessage());
        // The same error value on msg_id 257 and on msg_id 11 also disconnects. Each round
        // reconnects first, because the round before ended disconnected.
        for (int msgId : new int[]{257, 11}) {
            reconnect();
            app.activity.applyAmbarellaResponse("{\"rval\":-4,\"msg_id\":" + msgId + "}");
            assertTrue("msg_id " + msgId, disconnected());
        }
    }

    @Test
    public void aRefusedAmbarellaClockReadOnThePreviewGoesOnToTheRecordTime() throws Exception {
        app = AppDriver.launch(1, true);
        assertTrue(connected());
        // Opens the preview first, since the test covers a refused clock read while the preview is
        // shown.
        app.activity.findViewById(R.id.iv_dashboard_preview).performClick();
        assertTrue(app.waitFor(() -> app.activity.mode == 10 && app.activity.statusProgressBar == 0, 15000));
        app.idle(500);
        // Counts the requests sent so far, so that only later requests are searched for msg_id
        // 515.
        int asked = app.camera.state.requests.size();
        // Marks the pending request as the clock read, so the refusal below is taken as its
        // answer.
        app.activity.ambarellaType = app.activity.getString(R.string.ambarella_setting_id_camera_clock);
        assertTrue(app.activity.applyAmbarellaResponse("{\"rval\":-14,\"msg_id\":1}"));
        assertTrue(app.waitFor(() -> {
            // The list is read under its own lock while its tail is copied into text.
            synchronized (app.camera.state.requests) {
                return app.camera.state.requests.subList(asked, app.camera.state.requests.size()).toString().contains("\"msg_id\":515");
            }
        }, 3000));
    }

    @Test
    public void ambarellaDeviceInfoPicksTheCameraOrDisconnects() throws Exception {
        app = AppDriver.launch(1, true);
        assertTrue(connected());
        // The camera AppDriver starts for kind 1 is expected to be taken as the 10C EVO.
        assertEquals(SenaCameraData.CAMERA_INDEX_10C_EVO, app.activity.data.cameraIndexSelected);
        // model, Wi-Fi band, camera index, Wi-Fi channel shown
        Object[][] known = {{"hd_50c", "50g", 11, 2}, {"r1_pro", "24g", 6, 1}, {"camera_50c", "24g", 10, 1}};
        for (Object[] c : known) {
            switchCamera(() -> {
                app.camera.state.model = (String) c[0];
                app.camera.state.wifiBand = (String) c[1];
            });
            assertTrue(c[0].toString(), connected());
            assertEquals(c[0].toString(), c[2], app.activity.data.cameraIndexSelected);
            // Here the 50g band gives channel 2 and the 24g band gives channel 1.
            assertEquals(c[0].toString(), c[3], app.activity.data.camera.wifiChannel);
            // The expected name comes from the string resource named after the model, so each
            // model in the table needs such a string.
            String name = app.activity.getString(app.activity.getResources().getIdentifier((String) c[0], "string", app.activity.getPackageName()));
            assertTrue(app.screen().contains("[" + name + "]"));
        }
        switchCamera(() -> app.camera.state.model = "momentum_pro");   // not a type-1 model
        assertTrue(disconnected());
        // The app is already disconnected, so the camera is changed directly and the activity
        // resumed without going back first.
        app.camera.state.model = "l0c_evo";
        app.camera.state.brand = "Other";                                // not the maker's brand
        app.controller.pause().resume();
        assertTrue(disconnected());
        // After the refused camera, no camera is selected.
        assertEquals(-1, app.activity.data.cameraIndexSelected);
        // After turning cameras away, the app still connects to the next one.
        app.camera.state.brand = "sena";
        reconnect();
        // l0c_evo is expected to be read as the 10C EVO.
        assertEquals(SenaCameraData.CAMERA_INDEX_10C_EVO, app.activity.data.cameraIndexSelected);
    }

    @Test
    public void firmwareVersionGatesVideoQualityAndDateFormat() throws Exception {
        // No connection is waited for: the camera index and the camera are set directly on the
        // data, and both gates are plain method calls.
        app = AppDriver.launch(-1, true);
        // camera index, firmware, video quality offered, date format offered
        Object[][] cases = {
                {SenaCameraData.CAMERA_INDEX_10C_PRO, "1.4.9", false, false},       // strictly newer than 1.4; patch not counted
                {SenaCameraData.CAMERA_INDEX_10C_PRO, "v1.5", true, true},
                {SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO, "1.3.2", false, false},  // quality: newer than 1.3
                {SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO, "1.4", true, false},     // date: newer than 1.4, patch counted
                {SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO, "1.4.1", true, true},
                {SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO, "1.4rc3", true, false},   // rc sorts before the release
                {SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO, "1.10", true, true},      // numbers, not text
                {SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI, "1.1_7", false, false},    // branch not counted
                {SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI, "2.0", true, true},
                {SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM, "0.1", true, true},        // any version
                {SenaCameraData.CAMERA_INDEX_X1_PRO, "9.9", false, false},               // never
                {SenaCameraData.CAMERA_INDEX_10C_PRO, "unknown", false, false},          // unreadable: 0.0
        };
        SenaCameraData data = app.activity.data;
        for (Object[] c : cases) {
            data.cameraIndexSelected = (Integer) c[0];
            // The third argument is the firmware version that the gates read.
            data.camera = new SenaCameraCamera("Cam", 0, (String) c[1]);
            assertEquals(c[0] + " " + c[1], c[2], data.isVideoQualitySupported());
            assertEquals(c[0] + " " + c[1], c[3], data.isDateFormatSupported());
        }
    }
}
