/*
 * Checks the phone's stored-media screen without a camera: the test puts one photo and one video
 * into a MediaStore provider that the test controls, each with a matching info file. It then
 * launches the app, opens the stored-media grid, and checks that tapping a tile opens the phone's
 * viewer. It also checks that a selected video is shared through a chooser, and that deleting it
 * removes the provider row, its file and its info file. Each step waits on the activity's mode and
 * progress-bar fields before it acts.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.cyteno.senacamera.service.ServiceDownload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;

/** Job 16: media stored on the phone listed, viewed, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class StoredMediaTest {
    /**
     * Set in the test and closed after it, so the launched app is shut down even when an assertion
     * fails.
     */
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void storedMediaAreListedViewedSharedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Registered under the "media" authority, so the app's MediaStore queries, inserts and
        // deletes reach this provider. The returned instance is kept so the test can later check
        // its rows and files directly.
        PhoneMediaStore media = Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        Uri photo = store(context, "100101.JPG", 4, 0);
        // Type 4 marks a photo and any other type a video. A running time of 75 seconds should
        // appear in the grid as 01:15, which is checked below.
        Uri video = store(context, "100202NA.MP4", 1, 75);

        app = AppDriver.launch(-1, true);
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusProgressBar == 0, 20000));
        app.activity.findViewById(R.id.iv_dashboard_not_connected_stored_media).performClick();
        // Two grid children means both stored files were listed.
        assertTrue(app.waitFor(() -> app.activity.mode == 2 && app.activity.statusProgressBar == 0
                && ((GridView) app.activity.findViewById(R.id.gv_media)).getChildCount() == 2, 10000));
        GridView grid = (GridView) app.activity.findViewById(R.id.gv_media);
        assertTrue(app.screen().contains("[" + app.activity.getString(R.string.title_stored_media) + "]"));
        assertTrue(app.screen().contains("[01:15]"));

        // Tap the photo, then the video: the phone's viewer is asked to show each.
        int photoAt = app.activity.data.medias.get(0).name.equals(photo.toString()) ? 0 : 1;
        grid.getChildAt(photoAt).findViewById(R.id.iv_media).performClick();
        Intent view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(photo, view.getData());
        assertEquals("image/jpeg", view.getType());
        grid.getChildAt(1 - photoAt).findViewById(R.id.iv_media).performClick();
        view = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(video, view.getData());
        assertEquals("video/3gp", view.getType());

        // Select the video and share it.
        app.activity.findViewById(R.id.ll_media_mode).performClick();
        app.idle(100);
        grid.getChildAt(1 - photoAt).findViewById(R.id.iv_media_check).performClick();
        app.idle(100);
        app.activity.findViewById(R.id.iv_media_save_share).performClick();
        // The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the video
        // URI as its stream.
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/3gp", send.getType());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete it: after the confirmation it is gone from the list and from the phone.
        app.activity.findViewById(R.id.iv_media_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.dialog_message_delete_media), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count drops from 2 to 1 only once the asynchronous delete has finished.
        assertTrue(app.waitFor(() -> app.activity.statusProgressBar == 0 && grid.getAdapter().getCount() == 1, 10000));
        assertEquals(photo.toString(), app.activity.data.medias.get(0).name);
        assertEquals(1, media.rows.size());
        // parseId takes the row id from the URI's last segment, which names the file kept by the
        // provider.
        assertFalse(media.file(ContentUris.parseId(video)).exists());
        assertFalse(new File(context.getExternalFilesDir(null), "info/100202NA.info").exists());
    }

    /** Stores a file as the app's downloads do: a MediaStore row and an info file. */
    private static Uri store(Context context, String name, int type, float runningTime) throws Exception {
        ContentValues values = new ContentValues();
        // Inserted as pending, as the app's downloads do.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = context.getContentResolver().insert(type == 4
                ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[]{1, 2, 3});
        }
        File infoFolder = new File(context.getExternalFilesDir(null), context.getString(R.string.info_folder_name));
        infoFolder.mkdirs();
        // The info file takes the media name without its extension, so "100202NA.MP4" gives
        // "100202NA.info". It holds the type, a fixed date, the running time and a 16x16 bitmap
        // encoded as a string.
        FragmentMedia.writeTypeRunningTimeBitmap(new File(infoFolder, name.substring(0, name.lastIndexOf('.')) + ".info").getPath(),
                Integer.toString(type), "2024-05-06 07:08", Float.toString(runningTime),
                ServiceDownload.bitMapToString(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        // Rebuilt on EXTERNAL_CONTENT_URI, whose volume is "external", rather than the
        // "external_primary" URI used for the insert. The returned value is what the intents and
        // the app's list are compared against.
        return Uri.parse((type == 4 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                + "/" + uri.getLastPathSegment());
    }
}
