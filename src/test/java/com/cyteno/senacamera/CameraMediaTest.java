/*
 * Robolectric tests cover the camera media screen from end to end: listing with thumbnails,
 * opening photos and videos, downloading to the phone (including repeat, failure and cancel) and
 * deleting on the camera. Most jobs run against both the HTTP (kind 0) and Ambarella (kind 1)
 * simulated cameras. Each test launches an AppDriver whose camera state (media list, recorded
 * requests, chunk delay) it reads and changes, while a PhoneMediaStore provider registered under
 * the "media" authority receives the phone's saved copies. The driving helpers at the end depend
 * on order: openMedia sets grid, which tap, select and the listing checks use, and select enters
 * select mode before save. Listing, thumbnails and transfers run off the test thread, so results
 * are polled with time limits.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.service.ServiceDownload;
import com.cyteno.senacamera.ui.VideoViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import camerastub.MediaFile;

/** Jobs: camera media listed with thumbnails, viewed and played, downloaded to the phone, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CameraMediaTest {
    private AppDriver app;
    /**
     * Tests read rows by id, counting from 1 in insert order: after a photo and then a video are
     * saved, file(2) is the video's.
     */
    private PhoneMediaStore store;
    /**
     * Set only by openMedia(), so it is valid only after that call.
     */
    private GridView grid;

    @Before
    public void phone() {
        // Registered before each test so the app's saves land in this provider. The permission
        // grant lets the app write to external storage with no prompt.
        store = Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        if (app != null) app.close();
    }

    // ---- job 12: the camera's media listed with their thumbnails ----

    @Test
    public void httpCameraMediaAreListedWithThumbnails() throws Exception {
        assertListedWithThumbnails(0);
        // Each thumbnail came from the camera's /thumb/ copy of the file.
        for (MediaFile f : cameraItems()) assertTrue(app.camera.state.requests.contains(f.path.replace("/SD/", "/thumb/")));
    }

    @Test
    public void ambarellaCameraMediaAreListedWithThumbnails() throws Exception {
        assertListedWithThumbnails(1);
        // Video thumbnails are the H.264 frame of the small B file, decoded and cut to 160x160.
        SenaCameraMedia video = app.activity.data.medias.get(index(true));
        assertEquals(160, video.bitmap.getWidth());
        assertEquals(160, video.bitmap.getHeight());
        assertTrue(app.camera.state.requests.toString().contains(video.getAmbarellaBName() + "\",\"type\":\"IDR\""));
    }

    /**
     * The grid is compared with cameraItems() position by position, so the app's order must be
     * newest first with B files left out. Each item's view is rebuilt through getView, and its
     * drawable must hold the very bitmap stored on the media item.
     */
    private void assertListedWithThumbnails(int kind) throws Exception {
        openMedia(kind);
        assertTrue(app.screen().contains("[" + app.activity.getString(R.string.title_media) + "]"));
        List<MediaFile> files = cameraItems();
        assertEquals(files.size(), grid.getAdapter().getCount());
        for (int i = 0; i < files.size(); i++) {
            SenaCameraMedia m = (SenaCameraMedia) grid.getAdapter().getItem(i);
            assertEquals(files.get(i).path, m.name);
            ImageView thumb = grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_media);
            assertEquals(m.bitmap, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
        }
    }

    @Test
    public void anUndecodableAmbarellaPhotoThumbnailLeavesTheDefaultPicture() throws Exception {
        // With invalid data refused, the three-byte thumbnail given to the added photo below
        // cannot decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        app = AppDriver.launch(1, true);
        MediaFile photo = null;
        // The last photo in the list is used. Its path loses its final six characters and gains
        // 99.JPG, so a path ending 12.JPG yields one ending 99.JPG in the same folder.
        for (MediaFile f : app.camera.state.media) if (!f.video) photo = f;
        String path = photo.path.substring(0, photo.path.length() - 6) + "99.JPG";
        // Added before the media screen is opened, so the list read on the icon click includes it.
        app.camera.state.media.add(new MediaFile(path, false, photo.data, new byte[] {1, 2, 3}, photo.time, 0, 1920, 1080));
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusProgressBar == 0, 20000));
        app.activity.findViewById(R.id.iv_dashboard_media).performClick();
        // allThumbnails() could never hold here, so the wait instead requires the full count with
        // exactly one bitmap missing.
        assertTrue(app.waitFor(() -> app.activity.data.medias.size() == cameraItems().size() && app.activity.statusProgressBar == 0
                && app.activity.data.medias.stream().filter(m -> m.bitmap == null).count() == 1, 15000));
        assertNull(app.activity.data.medias.stream().filter(m -> m.name.equals(path)).findFirst().get().bitmap);
    }

    @Test
    public void anEmptyCardListsNothing() throws Exception {
        // Each pass launches and closes its own driver.
        for (int kind = 0; kind < 2; kind++) {
            app = AppDriver.launch(kind, true);
            // Cleared after launch but before openMedia(), which is when the app reads the list.
            app.camera.state.media.clear();
            openMedia();
            assertEquals(0, grid.getAdapter().getCount());
            assertFalse(app.activity.findViewById(R.id.rl_progress).isShown());
            app.close();
        }
        app = null;
    }

    // ---- job 13: view a photo, play a video ----

    @Test
    public void httpCameraPhotoAndVideoOpenInTheViewer() throws Exception {
        openMedia(0);
        for (boolean video : new boolean[] {false, true}) {
            SenaCameraMedia m = app.activity.data.medias.get(index(video));
            tap(index(video));
            Intent view = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://" + AppDriver.CAMERA_ADDRESSES[0] + m.name, view.getDataString());
            assertEquals(video ? "video/3gp" : "image/jpeg", view.getType());
        }
    }

    @Test
    public void ambarellaPhotoIsFetchedThenViewed() throws Exception {
        openMedia(1);
        // The camera's bytes are looked up before the tap. The viewer's URI must name a store row
        // holding exactly these bytes, which shows the Ambarella photo is saved to the phone
        // before the viewer starts.
        MediaFile photo = app.camera.state.find(app.activity.data.medias.get(index(false)).name);
        tap(index(false));
        assertTrue(app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 10000));
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertArrayEquals(photo.data, store.bytes(view.getData()));
        assertTrue(app.waitFor(() -> !app.activity.findViewById(R.id.rl_progress).isShown(), 5000));
    }

    /** Both players the phone may use: VideoView on a 64-bit phone, else the app's VideoViewer. */
    @Test
    public void ambarellaVideoPlaysInTheRtspPlayer() throws Exception {
        // Records each MediaPlayer shadow as it is created, so the non-arm64 pass can check the
        // newest one.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        openMedia(1);
        String url = "rtsp://" + AppDriver.CAMERA_ADDRESSES[1] + app.activity.data.medias.get(index(true)).getAmbarellaBName();
        // Registering a 5000 ms duration for the RTSP URL lets the shadow player prepare and start
        // on it instead of reporting an error.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // isAPArm64 is static, so the real value is saved and restored in finally to keep the
        // forced value from reaching later tests.
        boolean machine = MainActivity.isAPArm64;
        try {
            // Both players run on one driver. Each pass must end back on the media screen (mode
            // 11) with all thumbnails before the next tap.
            for (boolean arm64 : new boolean[] {true, false}) {
                MainActivity.isAPArm64 = arm64;
                tap(index(true));
                assertEquals(16, app.activity.mode);
                app.idle(500);
                VideoView videoView = app.activity.findViewById(R.id.vv_rtsp_media_player_video_view);
                assertEquals(arm64, app.activity.findViewById(R.id.fl_rtsp_media_player_video_view).isShown());
                assertEquals(!arm64, app.activity.findViewById(R.id.fl_rtsp_media_player).isShown());
                if (arm64) {
                    assertEquals(url, shadowOf(videoView).getVideoURIString());
                    // The VideoView shadow never prepares a player itself, so one prepared by
                    // player() is handed to its listener.
                    shadowOf(videoView).getOnPreparedListener().onPrepared(player(videoView)); // as the platform would
                    app.idle(50);
                } else {
                    ShadowMediaPlayer player = players.get(players.size() - 1);
                    assertEquals(DataSource.toDataSource(url), player.getDataSource());
                    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
                }
                assertFalse(app.activity.findViewById(R.id.rl_progress).isShown());
                app.activity.findViewById(R.id.ll_rtsp_media_player_position_back).performClick();
                assertTrue(app.waitFor(() -> app.activity.mode == 11 && allThumbnails(), 10000));
            }
        } finally {
            MainActivity.isAPArm64 = machine;
        }
    }

    /** On a 64-bit phone, a seek made while paused moves the player, so playing resumes there. */
    @Test
    public void aSeekWhilePausedMovesTheArm64Player() throws Exception {
        openMedia(1);
        // The static is saved and restored as in the test above.
        boolean machine = MainActivity.isAPArm64;
        try {
            MainActivity.isAPArm64 = true;
            tap(index(true));
            app.idle(500);
            VideoView videoView = app.activity.findViewById(R.id.vv_rtsp_media_player_video_view);
            MediaPlayer player = player(videoView);
            shadowOf(videoView).getOnPreparedListener().onPrepared(player);
            player.start(); // as VideoView.start does on a phone
            app.idle(50);
            // This click pauses playback, so the seek below happens while paused.
            app.activity.findViewById(R.id.iv_rtsp_media_player_position_play_pause).performClick();
            SeekBar bar = app.activity.findViewById(R.id.sb_rtsp_media_player_position);
            SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
            seek.onStartTrackingTouch(bar);
            // Progress 50 from the user. The assert expects runningTime × 500 as the player
            // position, so a runningTime of 7 gives 3500.
            seek.onProgressChanged(bar, 50, true);
            seek.onStopTrackingTouch(bar);
            app.idle(50);
            assertEquals((int) (VideoViewer.runningTime * 500f), player.getCurrentPosition());
        } finally {
            MainActivity.isAPArm64 = machine;
        }
    }

    // ---- job 14: download to the phone, cancel ----

    @Test
    public void httpCameraMediaAreDownloadedToThePhone() throws Exception {
        assertDownloaded(0);
    }

    @Test
    public void ambarellaCameraMediaAreDownloadedToThePhone() throws Exception {
        assertDownloaded(1);
    }

    /**
     * A photo and a video are saved and checked byte for byte. ShadowToast is then reset so the
     * second wait matches a new completion toast rather than the old one. The second save must add
     * no whole-file request and no row.
     */
    private void assertDownloaded(int kind) throws Exception {
        openMedia(kind);
        List<SenaCameraMedia> chosen = select(index(false), index(true));
        save();
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.toast_download_completed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(app.activity.findViewById(R.id.rl_progress).isShown());
        // Each copy is looked up under storedName(): the Ambarella flattened name, or the last
        // segment of the HTTP path.
        for (SenaCameraMedia m : chosen) assertArrayEquals(app.camera.state.find(m.name).data, store.bytes(storedName(m)));
        assertEquals(2, store.rows.size());
        // Saved again: the phone's copies are known by their info files and not fetched twice.
        ShadowToast.reset();
        int fetched = fetches();
        save();
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.toast_download_completed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(fetched, fetches());
        assertEquals(2, store.rows.size());
    }

    /** Requests for whole files (not thumbnails). */
    private int fetches() {
        int n = 0;
        // HTTP files count as paths under /SD/, so thumbnail requests under /thumb/ are left out.
        // Ambarella requests count when they carry msg_id 1285.
        for (String r : app.camera.state.requests) if (r.startsWith("/SD/") || r.contains("\"msg_id\":1285")) n++;
        return n;
    }

    @Test
    public void aDownloadOfAFileGoneFromTheCameraFails() throws Exception {
        // Each pass opens a fresh driver. The toast is reset after each pass so the next pass's
        // wait cannot match the previous failure toast.
        for (int kind = 0; kind < 2; kind++) {
            openMedia(kind);
            SenaCameraMedia m = select(index(true)).get(0);
            // Removed on the camera after selection, so the app still lists the video and tries to
            // fetch it. No row may be left behind.
            app.camera.state.delete(m.name);
            save();
            assertTrue(app.waitFor(() -> app.activity.getString(R.string.toast_download_failed).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(app.activity.findViewById(R.id.rl_progress).isShown());
            assertEquals(0, store.rows.size());
            app.close();
            ShadowToast.reset();
        }
        app = null;
    }

    @Test
    public void httpDownloadIsCancelledMidway() throws Exception {
        assertCancelled(0);
    }

    @Test
    public void ambarellaDownloadIsCancelledMidway() throws Exception {
        assertCancelled(1);
    }

    /** The photo comes first and completes; the slow video is cancelled from the progress overlay. */
    private void assertCancelled(int kind) throws Exception {
        openMedia(kind);
        List<SenaCameraMedia> chosen = select(index(false), index(true));
        // A 400 ms gap between chunks slows the transfers enough for the test to act while the
        // video is under way.
        app.camera.state.transferChunkDelayMs = 400;
        ServiceController<ServiceDownload> service = save();
        // Midway: the video's first bytes are on the phone, the rest is still coming.
        assertTrue(app.waitFor(() -> store.rows.size() == 2 && store.file(2).length() > 0
                && app.activity.findViewById(R.id.progress_bt_cancel_downloading).isShown(), 10000));
        app.activity.findViewById(R.id.progress_bt_cancel_downloading).performClick();
        // Only for kind 0 does save() start ServiceDownload, so only then is a stop request
        // expected. The controller is destroyed here because the shadow only records the stop and
        // never runs the service's teardown.
        if (kind == 0) {
            assertEquals(ServiceDownload.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            service.destroy();
        }
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.toast_download_cancelled).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(app.waitFor(() -> !app.activity.findViewById(R.id.rl_progress).isShown(), 5000));
        // The finished photo stays; nothing of the cancelled video is kept.
        assertArrayEquals(app.camera.state.find(chosen.get(0).name).data, store.bytes(storedName(chosen.get(0))));
        assertNull(store.bytes(storedName(chosen.get(1))));
        assertEquals(1, store.rows.size());
        // Cancelling leaves the media screen (mode 11) in place with the camera still connected.
        assertEquals(11, app.activity.mode);
        assertEquals(1, app.activity.statusWifi);
    }

    /** A second start reaching the service while it downloads leaves that download to finish alone. */
    @Test
    public void aSecondStartWhileDownloadingStoresEachFileOnce() throws Exception {
        openMedia(0);
        List<SenaCameraMedia> chosen = select(index(false), index(true));
        app.camera.state.transferChunkDelayMs = 400;
        ServiceController<ServiceDownload> service = save();
        assertTrue(app.waitFor(() -> store.rows.size() == 2 && store.file(2).length() > 0, 10000));
        // Start id 2 reaches the same running service while the video is still arriving. The test
        // then expects two rows, each holding the full bytes once.
        service.startCommand(0, 2);
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.toast_download_completed).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(2, store.rows.size());
        for (SenaCameraMedia m : chosen) assertArrayEquals(app.camera.state.find(m.name).data, store.bytes(storedName(m)));
    }

    @Test
    public void theActivitysOwnDownloadStoppedMidwayKeepsNoPartOfTheVideo() throws Exception {
        // Stops the activity's own download thread directly, with no ServiceDownload involved.
        downloadCutShort(400, () -> app.activity.stopThreadDownload());
    }

    @Test
    public void theActivitysOwnDownloadTimingOutKeepsNoPartOfTheVideo() throws Exception {
        downloadCutShort(11000, () -> { });   // the next chunk comes after the 10 s read timeout
    }

    /** The activity's download thread fetches the HTTP camera's video; cut short, nothing of it stays. */
    private void downloadCutShort(int chunkDelayMs, Runnable cut) throws Exception {
        // HTTP camera only, since its video is the one fetched by the thread.
        openMedia(0);
        select(index(true));
        app.camera.state.transferChunkDelayMs = chunkDelayMs;
        ShadowToast.reset();
        // The thread is started directly instead of through save(), so no service takes the job
        // even though this is a kind-0 camera.
        app.activity.startThreadDownload();
        // A single row because only the video was selected; its growing length shows the transfer
        // has begun.
        assertTrue(app.waitFor(() -> store.rows.size() == 1 && store.file(1).length() > 0, 10000));
        cut.run();
        // ShadowToast was reset before the start, so any toast at all marks the thread's end,
        // whatever its text.
        assertTrue(app.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000));   // the thread's end
        // The partly written video row must be gone.
        assertEquals(0, store.rows.size());
    }

    // ---- job 15: delete on the camera ----

    @Test
    public void httpCameraMediaAreDeleted() throws Exception {
        assertDeleted(0);
    }

    @Test
    public void ambarellaCameraMediaAreDeleted() throws Exception {
        assertDeleted(1);
        assertEquals(3, app.camera.state.media.size()); // the video's B file went with it
    }

    private void assertDeleted(int kind) throws Exception {
        openMedia(kind);
        List<SenaCameraMedia> chosen = select(index(false), index(true));
        // The count expected once the two selected items are gone.
        int left = grid.getAdapter().getCount() - 2;
        app.activity.findViewById(R.id.iv_media_delete).performClick();
        // Confirms the delete in the dialog the delete icon opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid count alone is not enough: the wait also needs every thumbnail, so it ends only
        // after the list has been read again.
        assertTrue(app.waitFor(() -> grid.getAdapter().getCount() == left && allThumbnails(), 10000));
        for (SenaCameraMedia m : chosen) assertNull(app.camera.state.find(m.name));
        assertEquals(left, cameraItems().size());
    }

    @Test
    public void lockedHttpFileIsKeptWithTheLockWarning() throws Exception {
        openMedia(0);
        SenaCameraMedia m = select(index(true)).get(0);
        // The lock is set on the camera's record after selection, so the app asks to delete a file
        // the camera refuses.
        app.camera.state.find(m.name).locked = true;
        app.activity.findViewById(R.id.iv_media_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.dialog_message_file_lock)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
        assertTrue(app.camera.state.find(m.name) != null);
        assertTrue(app.waitFor(() -> grid.getAdapter().getCount() == 4 && allThumbnails(), 10000));
    }

    // ---- the rules these rest on ----

    /** Ambarella names: which files are media, their kind from the name, where a tagged video lives. */
    @Test
    public void ambarellaMediaNamesAndFoldersMakeTheList() throws Exception {
        app = AppDriver.launch(1, true);
        MediaFile v = null;
        // The last file ending NA.MP4 supplies data, thumbnail and time for the added files.
        for (MediaFile f : app.camera.state.media) if (f.path.endsWith("NA.MP4")) v = f;
        String dir = v.path.substring(0, v.path.lastIndexOf('/') + 1);
        // Same subfolder, but under EVENT instead of DCIM.
        String event = dir.replace("/DCIM/", "/EVENT/");
        // Bases ending in L, T and E each get an A and a B file. Only the A files appear as items,
        // because names ending B.MP4 are dropped as in cameraItems().
        for (String base : new String[] {dir + "010101L", dir + "020202T", event + "030303E"}) {
            app.camera.state.media.add(new MediaFile(base + "A.MP4", true, v.data, v.thumb, v.time, 7, 512, 288));
            app.camera.state.media.add(new MediaFile(base + "B.MP4", true, v.data, v.thumb, v.time, 7, 256, 144));
        }
        app.camera.state.media.add(new MediaFile(dir + "CLIP0001.MOV", true, v.data, v.thumb, v.time, 7, 512, 288));
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusProgressBar == 0, 20000));
        app.activity.findViewById(R.id.iv_dashboard_media).performClick();
        // The wait needs seven items, each with a bitmap.
        assertTrue(app.waitFor(() -> app.activity.data.medias.size() == 7 && allBitmaps(), 15000));
        Map<String, Integer> types = new LinkedHashMap<>();
        for (SenaCameraMedia m : app.activity.data.medias) types.put(m.name, m.type);
        assertEquals((Integer) SenaCameraMedia.TYPE_LOOP_RECORDING, types.get(dir + "010101LA.MP4"));
        assertEquals((Integer) SenaCameraMedia.TYPE_TIMELAPSE, types.get(dir + "020202TA.MP4"));
        assertEquals((Integer) SenaCameraMedia.TYPE_VIDEO_TAGGING, types.get(event + "030303EA.MP4"));
        assertEquals((Integer) SenaCameraMedia.TYPE_NONE, types.get(v.path));
        assertEquals((Integer) SenaCameraMedia.TYPE_PHOTO, types.get(app.activity.data.medias.get(index(false)).name));
        // Listed by flattened name, newest first; the running time comes from the camera.
        List<String> flat = new ArrayList<>();
        for (SenaCameraMedia m : app.activity.data.medias) flat.add(m.ambarellaFileName);
        List<String> sorted = new ArrayList<>(flat);
        sorted.sort(java.util.Collections.reverseOrder());
        assertEquals(sorted, flat);
        // The subfolder name without slashes. The flattened name is this folder followed by the
        // file name, even for the EVENT file, so 261216001 and 101010NA.MP4 give
        // 261216001101010NA.MP4.
        String folder = dir.substring("/tmp/SD0/DCIM/".length(), dir.length() - 1);
        assertTrue(flat.contains(folder + "030303EA.MP4"));
        // The running time of 7 given to the added MediaFile is read back from the camera.
        assertEquals(7f, app.activity.data.medias.get(flat.indexOf(folder + "010101LA.MP4")).runningTime, 0f);
        // Back and in again: the list is read anew, the thumbnails come from the cache.
        int asked = app.camera.state.requests.size();
        reopen();
        assertTrue(app.waitFor(() -> app.activity.data.medias.size() == 7 && allBitmaps() && app.activity.statusProgressBar == 0, 15000));
        // Only requests made after reopening are checked, and none may carry msg_id 1025.
        assertFalse(app.camera.state.requests.subList(asked, app.camera.state.requests.size()).toString().contains("\"msg_id\":1025"));
    }

    /** The HTTP camera's list comes in pages of 16; the folder gives the kind. */
    @Test
    public void httpMediaListIsReadInPagesOf16() throws Exception {
        app = AppDriver.launch(0, true);
        // The second-newest item supplies the base time. Each added photo is one more minute
        // older, from 1 to 15 minutes.
        MediaFile v = app.camera.state.find(app.camera.state.newestFirst().get(1).path);
        for (int i = 0; i < 15; i++) app.camera.state.addPhoto(v.time - (i + 1) * 60000L);
        for (String dir : new String[] {"LOOP", "TIMELAPSE", "TAGGING"})
            app.camera.state.media.add(new MediaFile("/SD/" + dir + "/" + dir + ".MP4", true, v.data, v.thumb, v.time - 3600000L, 9, 512, 288));
        openMedia();
        // 22 items exceed one page of 16, so a second request starting at 16 is needed.
        assertEquals(22, grid.getAdapter().getCount());
        assertTrue(app.camera.state.requests.contains("/cgi-bin/medialist?from=16&count=16"));
        int[] expected = {SenaCameraMedia.TYPE_LOOP_RECORDING, SenaCameraMedia.TYPE_TIMELAPSE, SenaCameraMedia.TYPE_VIDEO_TAGGING};
        String[] dirs = {"LOOP", "TIMELAPSE", "TAGGING"};
        for (SenaCameraMedia m : app.activity.data.medias) {
            if (m.name.startsWith("/SD/LOOP/")) assertEquals(9f, m.runningTime, 0f);
            // The type starts from the format, jpeg giving a photo and anything else none, then
            // the folder prefix overrides it.
            int type = m.format == SenaCameraMedia.Format.jpeg ? SenaCameraMedia.TYPE_PHOTO : SenaCameraMedia.TYPE_NONE;
            for (int i = 0; i < 3; i++) if (m.name.startsWith("/SD/" + dirs[i] + "/")) type = expected[i];
            assertEquals(m.name, type, m.type);
        }
    }

    /** A copy the user removed from the phone is fetched again, even when it was the phone's only photo. */
    @Test
    public void aPhotoRemovedFromThePhoneIsDownloadedAgain() throws Exception {
        openMedia(0);
        SenaCameraMedia photo = select(index(false)).get(0);
        save();
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.toast_download_completed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Row 1 is the photo's copy, the only row saved so far.
        store.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), null, null);
        reopen();
        // Reopening makes the app read the list again before the second save.
        assertTrue(app.waitFor(this::allThumbnails, 10000));
        ShadowToast.reset();
        select(index(false));
        save();
        assertTrue(app.waitFor(() -> app.activity.getString(R.string.toast_download_completed).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertArrayEquals(app.camera.state.find(photo.name).data, store.bytes(storedName(photo)));
    }

    /** Download status: unselected items are left; a selected one is fetched unless its file is on the phone. */
    @Test
    public void downloadStatusFollowsSelectionAndThePhoneCopy() throws Exception {
        // Kind -1 needs no camera; the checks below work on SenaCameraMedia objects alone, against
        // the phone directory.
        app = AppDriver.launch(-1, true);
        SenaCameraMedia photo = new SenaCameraMedia();
        photo.name = "/SD/PHOTO/FILE261216-101010.JPG";
        SenaCameraMedia video = new SenaCameraMedia();
        video.name = "/tmp/SD0/DCIM/261216001/101010NA.MP4";
        // Fills in the Ambarella fields, including the flattened name, from the path.
        video.setAmbarellMediaWithName();
        File phone = MainActivity.getDirectoryStoredMedia();
        assertEquals(SenaCameraMedia.DOWNLOAD_STATUS_NOT_SELECTED, photo.checkDownloadStatus());
        photo.selected = video.selected = true;
        assertEquals(SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD, photo.checkDownloadStatus());
        // Plain file names. The photo's copy matches its last path segment, but the video's does
        // not match its flattened name.
        new File(phone, "FILE261216-101010.JPG").createNewFile();
        new File(phone, "101010NA.MP4").createNewFile();
        assertEquals(SenaCameraMedia.DOWNLOAD_STATUS_SELECTED, photo.checkDownloadStatus());
        // The video is still to download because its copy must carry the flattened name created
        // next.
        assertEquals(SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD, video.checkDownloadStatus());
        new File(phone, "261216001101010NA.MP4").createNewFile();
        assertEquals(SenaCameraMedia.DOWNLOAD_STATUS_SELECTED, video.checkDownloadStatus());
        photo.selected = false;
        // An unselected item is not downloaded even when its copy is missing.
        assertEquals(SenaCameraMedia.DOWNLOAD_STATUS_NOT_SELECTED, photo.checkDownloadStatus());
    }

    // ---- driving ----

    /** Back to the dashboard and into the camera media again. */
    private void reopen() throws Exception {
        app.activity.findViewById(R.id.ll_media_back).performClick();
        // The wait also needs the dashboard's media icon to exist before it is clicked.
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.findViewById(R.id.iv_dashboard_media) != null, 5000));
        app.activity.findViewById(R.id.iv_dashboard_media).performClick();
    }

    private void openMedia(int kind) throws Exception {
        app = AppDriver.launch(kind, true);
        openMedia();
    }

    /** The dashboard's media icon, once connected; waits for the list and its thumbnails. */
    private void openMedia() throws Exception {
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusWifi == 1 && app.activity.statusProgressBar == 0, 20000));
        app.activity.findViewById(R.id.iv_dashboard_media).performClick();
        // The click switches to mode 11 before returning, so the mode is checked with no wait.
        assertEquals(11, app.activity.mode);
        assertTrue(app.waitFor(this::allThumbnails, 15000));
        grid = app.activity.findViewById(R.id.gv_media);
    }

    /** The camera's media as its grid should list them: newest first, one item per video. */
    private List<MediaFile> cameraItems() {
        List<MediaFile> l = new ArrayList<>();
        // Keeps newest-first order and drops names ending B.MP4, so each video counts once.
        for (MediaFile f : app.camera.state.newestFirst()) if (!f.path.endsWith("B.MP4")) l.add(f);
        return l;
    }

    private boolean allThumbnails() {
        // Requires all three together: the full count, progress status 0, and no missing bitmap.
        return app.activity.data.medias.size() == cameraItems().size() && app.activity.statusProgressBar == 0 && allBitmaps();
    }

    private boolean allBitmaps() {
        for (SenaCameraMedia m : app.activity.data.medias) if (m.bitmap == null) return false;
        return true;
    }

    private int index(boolean video) {
        // Returns the first match, or -1 if there is none. Any format other than jpeg counts as
        // video.
        for (int i = 0; i < app.activity.data.medias.size(); i++)
            if ((app.activity.data.medias.get(i).format != SenaCameraMedia.Format.jpeg) == video) return i;
        return -1;
    }

    private void tap(int position) throws Exception {
        // Child index equals adapter position only while the grid shows from its first item.
        grid.getChildAt(position).findViewById(R.id.iv_media).performClick();
        app.idle(50);
    }

    /** Select mode, then the items tapped. */
    private List<SenaCameraMedia> select(int... positions) throws Exception {
        // Enters select mode. Each chosen item is read from medias at the same position that was
        // tapped.
        app.activity.findViewById(R.id.ll_media_mode).performClick();
        List<SenaCameraMedia> chosen = new ArrayList<>();
        for (int p : positions) {
            tap(p);
            chosen.add(app.activity.data.medias.get(p));
        }
        assertTrue(app.screen().contains("[" + app.activity.getString(R.string.title_select_media) + "]"));
        return chosen;
    }

    /** Save; a type-0 camera hands the job to ServiceDownload, which is run as the system would. */
    private ServiceController<ServiceDownload> save() {
        app.activity.findViewById(R.id.iv_media_save_share).performClick();
        // A non-zero camera type returns null with no service to run.
        if (app.activity.data.getCameraType() != 0) return null;
        // Takes the intent off the shadow's queue, so a later getNextStartedService in the same
        // test sees only newer starts.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the service as a real start with start id 1.
        return Robolectric.buildService(ServiceDownload.class, started).create().startCommand(0, 1);
    }

    /** The prepared player a VideoView hands its listener on a phone. */
    private MediaPlayer player(VideoView videoView) throws Exception {
        String url = shadowOf(videoView).getVideoURIString();
        // The same 5000 ms info as in the RTSP test, so prepare() succeeds at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        return player;
    }

    private String storedName(SenaCameraMedia m) {
        // Ambarella items use their flattened name; HTTP items use the last segment of their path.
        return m.ambarellaFileName != null ? m.ambarellaFileName : m.name.substring(m.name.lastIndexOf('/') + 1);
    }
}
