/*
 * Drives the app under Robolectric against a scripted camera of either kind (0 or 1) and checks
 * live preview, photo, recording and card formatting from the screens. Every test starts with
 * connect, which registers a listener collecting each ShadowMediaPlayer the app creates, launches
 * the app and waits for the connected dashboard. openPreview then taps the preview icon and checks
 * that the newest player plays the expected URL. Assertions read the activity's mode and status
 * fields and the camera state cam, and poll with app.waitFor until a condition holds or the
 * timeout in milliseconds runs out; close shuts the launched app after each test.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import camerastub.CameraState;

/** Jobs: live preview, taking a photo, recording, formatting the card; each for both camera kinds. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Set by connect; close only closes it when a test got that far.
     */
    private AppDriver app;
    /**
     * The launched camera's state, which tests read and change directly; it is replaced whenever a
     * test connects again.
     */
    private CameraState cam;
    /**
     * Every ShadowMediaPlayer created since the listener was set, in creation order; the last one
     * is the preview player under test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    /** Launches the app with a camera of the kind and waits for the connected dashboard. */
    private void connect(int kind) throws Exception {
        // Set before launch, so players the app makes while starting are collected too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // A Bluetooth headset is connected, so an HTTP camera's preview first asks about it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        // Clears the latest dialog, so a later wait for a dialog can't be met by one left from
        // before.
        ShadowAlertDialog.reset();
        app = AppDriver.launch(kind, true);
        cam = app.camera.state;
        // Mode 1 with Wi-Fi status 1 and no progress overlay is what this class takes as the
        // connected dashboard; the wait allows up to 20 s.
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusWifi == 1 && idle(), 20000));
    }

    private static String previewUrl(int kind) {
        // Kind 0 streams from the first camera address at /liveRTSP/av1; any other kind streams
        // from the second address at /live.
        return kind == 0 ? "rtsp://" + AppDriver.CAMERA_ADDRESSES[0] + "/liveRTSP/av1" : "rtsp://" + AppDriver.CAMERA_ADDRESSES[1] + "/live";
    }

    private void openPreview(int kind) throws Exception {
        openPreview(kind, previewUrl(kind));
    }

    /** Taps the dashboard's preview icon and waits for the stream of url to play (kind 0: after the Bluetooth question). */
    private void openPreview(int kind, String url) throws Exception {
        // ShadowMediaPlayer can only prepare a data source it has MediaInfo for; this gives the
        // URL a one-hour duration (3600000 ms) and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Read before the tap. The Bluetooth question comes only for kind 0, and only while the
        // activity has not marked it as shown, so a later preview in the same run skips it.
        boolean asks = kind == 0 && !app.activity.livePreviewBluetoothWarningDisplayed;
        app.activity.findViewById(R.id.iv_dashboard_preview).performClick();
        if (asks) {
            assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.activity.getString(R.string.dialog_message_live_preview_bluetooth_warning),
                    shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Waits for mode 10, which the preview tap leads to, with no overlay and the newest player
        // started.
        assertTrue(app.waitFor(() -> app.activity.mode == 10 && idle() && playing(), 15000));
        // Proves that the started player is the one fed url, not an earlier one.
        assertEquals(DataSource.toDataSource(url), player().getDataSource());
    }

    private boolean playing() {
        // False while there is no player yet, so waits simply keep polling.
        return !players.isEmpty() && player().getState() == ShadowMediaPlayer.State.STARTED;
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** No progress overlay. */
    private boolean idle() {
        return app.activity.statusProgressBar == 0 && !app.activity.findViewById(R.id.rl_progress).isShown();
    }

    private int icon(int id) {
        // Gives the drawable resource the view's image was created from, for comparing against
        // R.drawable ids.
        return shadowOf(((ImageView) app.activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private String text(int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    private int count(boolean video) {
        // Holds the media list's lock while streaming it, so the count doesn't interleave with
        // changes made under the same lock.
        synchronized (cam.media) {
            return (int) cam.media.stream().filter(f -> f.video == video).count();
        }
    }

    private void click(int id) {
        View view = app.activity.findViewById(id);
        // Fails the test on a hidden or disabled view instead of letting performClick act on it
        // silently.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    /** The camera is switched to timelapse at 1440p; the preview plays its stream and shows both. */
    private void livePreview(int kind) throws Exception {
        connect(kind);
        // Kind 0 takes setting and option names as written, while kind 1 looks them up through
        // cam.strings; the test fails if the camera rejects either change.
        assertTrue(kind == 0 ? cam.set("VideoMode", "TIMELAPSE") && cam.set("VideoRes", "1440P30")
                : cam.set(cam.strings.setting("video_mode"), cam.strings.option("video_mode_timelapse"))
                && cam.set(cam.strings.setting("video_resolution"), cam.strings.option("video_resolution_2560x1440_30P")));
        openPreview(kind);
        // The camera is not recording, so the timer stays at zero.
        assertEquals("00:00:00", text(R.id.tv_live_preview_menu_time_recording));
        // The same 1440p 30 fps setting is labelled differently per kind: "1440p@30fps" for 0 and
        // "1440p 30fps" for 1.
        assertEquals(kind == 0 ? "1440p@30fps" : "1440p 30fps", text(R.id.tv_live_preview_menu_video_resolution));
        assertEquals(R.drawable.selector_video_mode_timelapse_button, icon(R.id.iv_live_preview_menu_video_mode));
    }

    @Test
    public void livePreviewOfAnHttpCameraPlaysItsStreamAndShowsItsVideoSettings() throws Exception {
        livePreview(0);
    }

    @Test
    public void livePreviewOfAnAmbarellaCameraPlaysItsStreamAndShowsItsVideoSettings() throws Exception {
        livePreview(1);
    }

    /** The HTTP camera's preview type picks the stream; a camera in playback mode streams nothing. */
    @Test
    public void httpCameraPreviewTypeChoosesTheStream() throws Exception {
        connect(0);
        String host = AppDriver.CAMERA_ADDRESSES[0];
        // Indexed by previewAv: 0 gives the MJPEG URL over HTTP and 2 to 4 give RTSP paths, e.g.
        // av 3 gives /liveRTSP/av2. Index 1 is null and the loop below never uses it.
        String[] urls = {"http://" + host + "/cgi-bin/liveMJPEG", null, "rtsp://" + host + "/liveRTSP/v1",
                "rtsp://" + host + "/liveRTSP/av2", "rtsp://" + host + "/liveRTSP/av4"};
        for (int av : new int[] {0, 2, 3, 4}) {
            cam.previewAv = av;
            openPreview(0, urls[av]);
            // Goes back to the dashboard between rounds, so each tap opens a fresh preview.
            click(R.id.ll_live_preview_menu_back);
            assertTrue(app.waitFor(() -> app.activity.mode == 1 && idle(), 5000));
        }
        cam.sensorMode = "Playbackmode";
        // Players made so far; a player created for the playback-mode camera would raise this
        // count.
        int created = players.size();
        app.activity.findViewById(R.id.iv_dashboard_preview).performClick();
        // The preview screen still opens in playback mode, and the fragment's resumed flag marks
        // it as up.
        assertTrue(app.waitFor(() -> app.activity.mode == 10 && idle() && FragmentLivePreview.newInstance().resumed, 10000));
        // Gives a late player time to appear before counting.
        app.idle(500);
        assertEquals(created, players.size());
    }

    /** A camera that has recorded for a minute: the preview counts on from the camera's start and offers stop. */
    @Test
    public void previewOfARecordingCameraShowsTheTimeSinceItStarted() throws Exception {
        // Covers both kinds in one test; each round closes the previous app before connecting
        // anew.
        for (int kind = 0; kind < 2; kind++) {
            if (app != null) {
                app.close();
            }
            connect(kind);
            // Starts and back-dates the recording as one step under the state's lock, so the
            // camera never reports the recording with its real start time.
            synchronized (cam) {
                assertTrue(cam.startRecording());
                // Sets the start 65000 ms before now, so the camera has recorded for 1 min 5 s;
                // the regex allows 05 to 19 seconds to cover the time the preview takes to open.
                cam.recordStartMs = cam.now() - 65000;
            }
            openPreview(kind);
            assertTrue(text(R.id.tv_live_preview_menu_time_recording).matches("00:01:(0[5-9]|1[0-9])"));
            assertEquals(R.drawable.selector_stop_record_button, icon(R.id.iv_live_preview_menu_record));
            // The settings button is hidden while the camera records.
            assertFalse(app.activity.findViewById(R.id.iv_live_preview_menu_set).isShown());
        }
    }

    /** A full card: the photo and record buttons warn and send the camera nothing. */
    @Test
    public void aFullCardStopsPhotosAndRecording() throws Exception {
        for (int kind = 0; kind < 2; kind++) {
            if (app != null) {
                app.close();
            }
            connect(kind);
            // Set after connecting, so the full card only comes into play once the preview is
            // open.
            cam.sd = CameraState.SD_FULL;
            openPreview(kind);
            // Requests the camera has received so far; if the count is unchanged after both taps,
            // neither tap sent anything.
            int sent = cam.requests.size();
            for (int button : new int[] {R.id.iv_live_preview_menu_photo, R.id.iv_live_preview_menu_record}) {
                // Reset for each button, so the wait below needs that button's own warning and not
                // the first one's.
                ShadowAlertDialog.reset();
                click(button);
                assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
                assertEquals(app.activity.getString(R.string.dialog_message_sd_card_full), message());
            }
            // Lets any late request arrive before comparing.
            app.idle(300);
            assertEquals(sent, cam.requests.size());
            assertTrue(idle());
        }
    }

    private void takePhoto(int kind) throws Exception {
        connect(kind);
        openPreview(kind);
        int photos = count(false);
        click(R.id.iv_live_preview_menu_photo);
        // Waits for exactly one new photo (a non-video item) on the camera and no overlay; the
        // mode check then shows the app stayed in preview.
        assertTrue(app.waitFor(() -> count(false) == photos + 1 && idle(), 10000));
        assertEquals(10, app.activity.mode);
    }

    @Test
    public void takesAPhotoWithAnHttpCamera() throws Exception {
        takePhoto(0);
    }

    @Test
    public void takesAPhotoWithAnAmbarellaCamera() throws Exception {
        takePhoto(1);
    }

    private void record(int kind) throws Exception {
        connect(kind);
        openPreview(kind);
        int videos = count(true);
        click(R.id.iv_live_preview_menu_record);
        // Waits until the camera records, the preview still plays, and the timer has counted past
        // zero but not beyond 9 s.
        assertTrue(app.waitFor(() -> cam.recording && idle() && playing()
                && text(R.id.tv_live_preview_menu_time_recording).matches("00:00:0[1-9]"), 10000));
        // A second tap on the same button stops recording.
        click(R.id.iv_live_preview_menu_record);
        // Waits for at least one new video; the timer then reads zero again.
        assertTrue(app.waitFor(() -> !cam.recording && idle() && playing() && count(true) > videos, 10000));
        assertEquals("00:00:00", text(R.id.tv_live_preview_menu_time_recording));
    }

    @Test
    public void recordsAVideoWithAnHttpCamera() throws Exception {
        record(0);
    }

    @Test
    public void recordsAVideoWithAnAmbarellaCamera() throws Exception {
        record(1);
    }

    private void format(int kind) throws Exception {
        connect(kind);
        openPreview(kind);
        click(R.id.iv_live_preview_menu_set);
        // The Set button leads to mode 7, the settings list, which may take up to 30 s to load.
        assertTrue(app.waitFor(() -> app.activity.mode == 7 && idle(), 30000));
        int position = 0;
        // Finds the position of the setting with id 10, and the title check below confirms it is
        // the format row. If no such setting exists, get throws and the test fails.
        while (app.activity.data.settings.get(position).id != 10) {
            position++;
        }
        ListView list = (ListView) app.activity.findViewById(R.id.lv_settings);
        // Builds the row from the adapter with no view to reuse, so the row need not be on screen.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(app.activity.getString(R.string.format_sd_card),
                ((TextView) row.findViewById(R.id.tv_setting_general_operation_title)).getText().toString());
        row.findViewById(R.id.ll_setting_general_operation).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity.getString(R.string.dialog_message_format_sd_card), shadowOf(confirm).getMessage().toString());
        // Confirming starts the format.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the card is formatted, the overlay is gone and a newer dialog than the
        // confirmation has been created.
        assertTrue(app.waitFor(() -> cam.formatted && idle() && ShadowAlertDialog.getLatestAlertDialog() != confirm, 10000));
        // Formatting empties the camera's media list.
        assertTrue(cam.media.isEmpty());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(done.isShowing());
        assertEquals(app.activity.getString(R.string.dialog_message_format_sd_card_completed), shadowOf(done).getMessage().toString());
        // The app stays on the settings screen.
        assertEquals(7, app.activity.mode);
    }

    @Test
    public void formatsTheCardOfAnHttpCamera() throws Exception {
        format(0);
    }

    @Test
    public void formatsTheCardOfAnAmbarellaCamera() throws Exception {
        format(1);
    }

    /** An unformatted card brings the format prompt on the dashboard; Yes formats it there. */
    @Test
    public void theFormatPromptFormatsTheCardOnYes() throws Exception {
        connect(0);
        String prompt = app.activity.getString(R.string.dialog_message_format_fs_not_match_sd_card);
        // The change is made only in the state; pushUntil below repeats cam::changed until a
        // dialog appears, for up to 5 s.
        cam.sd = CameraState.SD_UNFORMATTED;
        assertTrue(app.pushUntil(cam::changed, () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals(prompt, message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the completion dialog to replace the prompt as the latest dialog.
        assertTrue(app.waitFor(() -> cam.formatted && idle() && !prompt.equals(message()), 10000));
        assertEquals(app.activity.getString(R.string.dialog_message_format_sd_card_completed), message());
        // Formatting from the prompt leaves the app on the dashboard.
        assertEquals(1, app.activity.mode);
    }
}
