/*
 * Shows a grid of media held either on the camera or on the phone, as chosen by storedMedia, and
 * drives select, save, share and delete on that grid. onResume fills the shared data.medias list
 * from the camera, from a folder scan, or from MediaStore combined with info files, and then
 * updateFragment redraws the screen. ThreadBitmap then adds thumbnails in the background. The
 * worker never touches views: it posts codes to handler, which refreshes the grid and hides the
 * progress bar on the main thread. Each info file holds a type, a time, a running time and an
 * encoded thumbnail; writeTypeRunningTimeBitmap writes it, and the worker and onResume read it
 * back.
 */
package com.cyteno.senacamera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteno.senacamera.adapter.SenaCameraArrayAdapterMedias;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import org.jcodec.codecs.h264.H264Decoder;
import com.cyteno.senacamera.service.ServiceDownload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FragmentMedia extends Fragment {

    /**
     * Cached instance returned by newInstance. Because it is static it outlives any one activity,
     * which is why onDestroyView clears every view field.
     */
    private static FragmentMedia fragment = null;

    /**
     * Message codes for handler: 1 refreshes the grid, 2 shows the progress bar and 3 hides it
     * again.
     */
    private final int HANDLER_THREAD_BITMAP = 1;
    private final int HANDLER_THREAD_BITMAP_START = 2;
    private final int HANDLER_THREAD_BITMAP_END = 3;

    /**
     * Creates the fragment on the first call and returns that same object afterwards. Fields such
     * as mode and storedMedia therefore carry over between showings until initialize sets them
     * again.
     */
    public static FragmentMedia newInstance() {
        if(fragment == null)
            fragment = new FragmentMedia();
        return fragment;
    }

    /**
     * True when the grid lists media kept on the phone, false when it lists media on the camera.
     * It selects the paths, the titles, the share-or-save action and where thumbnails come from.
     */
    public boolean storedMedia = false;

    /**
     * MODE_PLAY shows the navigation bar at the bottom. MODE_SELECT shows select-all, save or
     * share, and delete, and lets entries be marked.
     */
    public final static int MODE_PLAY = 1;
    public final static int MODE_SELECT = 2;
    public int mode = MODE_PLAY;

    LinearLayout linearLayout;
    LinearLayout llMediaBack;
    TextView tvMediaTitle;
    LinearLayout llMediaMode;
    ImageView ivMediaMode;
    GridView gvMedia;
    LinearLayout llMediaPlayBottom;
    LinearLayout llMediaDashboard;
    ImageView ivMediaDashboard;
    LinearLayout llMediaStoredMedia;
    ImageView ivMediaStoredMedia;
    LinearLayout llMediaAbout;
    ImageView ivMediaAbout;
    LinearLayout llMediaSelectBottom;
    LinearLayout llMediaSelectAll;
    ImageView ivMediaSelectAll;
    LinearLayout llMediaSaveShare;
    ImageView ivMediaSaveShare;
    LinearLayout llMediaDelete;
    ImageView ivMediaDelete;

    /**
     * Prepares the cached fragment for a new showing. It sets the media source, returns to play
     * mode and halts any thumbnail work still running for the previous list.
     */
    public void initialize(boolean storedMedia) {
        this.storedMedia = storedMedia;
        this.mode = MODE_PLAY;

        Log.e("zo", "onInitialize");
        stopDrawingBitmap();
    }

    /**
     * Built with the default constructor, so it runs on the Looper of the thread that creates the
     * fragment. ThreadBitmap posts codes here instead of touching views itself. The refresh and
     * the hide steps are skipped when getActivity returns null because the fragment is detached.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            MainActivity mainActivity = (MainActivity) getActivity();

            switch (msg.what) {
                case HANDLER_THREAD_BITMAP:
                    if(mainActivity != null)
                        updateFragment();
                    break;
                case HANDLER_THREAD_BITMAP_START:
                    showMediaProgressBar();
                    break;
                case HANDLER_THREAD_BITMAP_END:
                    if(mainActivity != null) {
                        mainActivity.sendMessageOfHideProgressBar();
                    }

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Removes any pending message with the same code before posting, so a burst of posts collapses
     * into one. Example: if ThreadBitmap posts a refresh after each of ten thumbnails faster than
     * the main thread handles them, only one refresh is left waiting, and it redraws with all of
     * them.
     */
    public void sendMessage(int messageCode) {
        if(handler.hasMessages(messageCode))
            handler.removeMessages(messageCode);
        android.os.Message msg = handler.obtainMessage();
        msg.what = messageCode;
        handler.sendMessage(msg);
    }
    public void sendMessageOfThreadBitmap() {
        sendMessage(HANDLER_THREAD_BITMAP);
    }

    public void sendMessageOfThreadBitmapStart() {
        sendMessage(HANDLER_THREAD_BITMAP_START);
    }

    public void sendMessageOfThreadBitmapEnd() {
        sendMessage(HANDLER_THREAD_BITMAP_END);
    }

    int indexMedia = -1;
    Thread refreshThread = null;
    ThreadBitmap threadBitmap = null;
    BroadcastReceiver broadcastReceiver = null;

    /**
     * Background worker that gives each entry of data.medias a thumbnail and a running time. It
     * walks the list by index and checks onThread before each entry, so stopThread takes effect
     * only after the entry in progress is finished.
     */
    private class ThreadBitmap extends Thread {
        /**
         * volatile so that the loop sees a stopThread call made from the main thread.
         */
        volatile boolean onThread = true;
        @Override
        public void run() {
            MainActivity mainActivity = (MainActivity) getActivity();
            // The activity and the data object are read once when the worker starts, and that same
            // list is walked for the whole run.
            SenaCameraData data = mainActivity.data;

            // Stored media: the thumbnail and metadata come from the entry's info file when one
            // exists, and otherwise from the media itself.
            if(storedMedia)
            {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                while(onThread && i < data.medias.size()) {
                    SenaCameraMedia m = data.medias.get(i);

                    // Entries that already hold a thumbnail are skipped entirely. A run after a
                    // pause therefore only handles entries the earlier run left undone.
                    if(m.bitmap == null) {
                        int bitMapLoad = 0;
                        String ambaFileName = null;

                        // The base name is ambarellaFileName when set, otherwise the last path
                        // segment of name. Example: name /x/y/A.MOV gives A.MOV.
                        if(m.ambarellaFileName != null && m.ambarellaFileName.length() > 0) {
                            ambaFileName = m.ambarellaFileName;
                        } else {
                            ambaFileName = m.name.substring(m.name.lastIndexOf(File.separator) + 1);
                        }

                        String infoFilePath;

                        // On Android Q and above the info file lives under the app's external
                        // files dir and is keyed by infoName. Below Q it sits in the info folder
                        // beside the stored media and is keyed by the base name without its
                        // extension, so A.MOV maps to A plus the info extension. The pre-Q path
                        // needs a dot in the base name.
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            infoFilePath = getContext().getExternalFilesDir(null)
                                    + File.separator + getResources().getString(R.string.info_folder_name)
                                    + File.separator + m.infoName + "." + getResources().getString(R.string.info_file_extension);
                        } else {
                            infoFilePath = MainActivity.directoryStoredMedia
                                    + File.separator + getResources().getString(R.string.info_folder_name)
                                    + File.separator + ambaFileName.substring(0, ambaFileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);
                        }
                        File infoFile = new File(infoFilePath);

                        // With no info file, bitMapLoad stays 0 and the entry goes straight to the
                        // frame fallback below.
                        if(infoFile.exists()) {
                            FileInputStream fis;
                            InputStreamReader isr;
                            BufferedReader br;
                            try {
                                fis = new FileInputStream(infoFile);
                                isr = new InputStreamReader(fis);
                                br = new BufferedReader(isr);
                                // One builder is shared by all entries, so it is emptied first.
                                // Lines are rejoined with a newline because readLine strips them.
                                sb.setLength(0);

                                String line = null;
                                while((line = br.readLine()) != null) {
                                    if(sb.length() > 0)
                                        sb.append("\n");
                                    sb.append(line);
                                }
                                fis.close();

                                String cl = sb.toString();
                                String strType = null;
                                String strTime = null;
                                String strRunningTime = null;
                                String strBitmap = null;
                                int newLinePos = 0;
                                if(cl != null && cl.length() > 0) {
                                    cl.replaceAll("\r\n", "\n");
                                    newLinePos = cl.indexOf("\n");
                                    if( newLinePos > 0) {
                                        strType = cl.substring(0, newLinePos);
                                        cl = cl.substring(newLinePos + 1);
                                    }
                                }
                                // The time line is only looked for after a type has been found. A
                                // file holding a single line has no newline, so strType stays null
                                // and nothing is applied to the entry.
                                if(strType != null && strType.length() > 0 && cl != null && cl.length() > 0) {
                                    newLinePos = cl.indexOf("\n");
                                    if( newLinePos > 0) {
                                        strTime = cl.substring(0, newLinePos);
                                        cl = cl.substring(newLinePos + 1);
                                    }
                                }

                                if(strType != null && strType.length() > 0 && cl.length() > 0) {
                                    newLinePos = cl.indexOf("\n");
                                    // When a fourth part follows the running time, it is decoded
                                    // as the thumbnail, and bitMapLoad records that the media file
                                    // does not need to be opened.
                                    if( newLinePos > 0) {
                                        strRunningTime = cl.substring(0, newLinePos);
                                        strBitmap = cl.substring(newLinePos + 1);

                                        m.type = Integer.parseInt(strType);

                                        if(strRunningTime != null && strRunningTime.length() > 0)
                                            m.runningTime = Float.parseFloat(strRunningTime);

                                        m.time = strTime;

                                        if(strBitmap != null && strBitmap.length() > 0) {
                                            m.bitmap = ServiceDownload.stringToBitMap(strBitmap);
                                            bitMapLoad = 1;
                                        }
                                    }
                                    else {
                                        m.type = Integer.parseInt(strType);
                                        m.time = strTime;
                                        if(cl != null && cl.length() > 0) {
                                            m.runningTime = Float.parseFloat(cl);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                            }
                        }

                        // Fallback used when the info file gave no thumbnail: the frame comes from
                        // MediaMetadataRetriever. A negative time of -1 lets the retriever return
                        // any frame it treats as representative.
                        if(bitMapLoad == 0) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            try {
                                mediaMetadataRetriever.setDataSource(m.name);
                                // Ambarella frames are cropped and then scaled to 160 by 160. AIT
                                // and every other camera type pass the frame, the size 160 and the
                                // opaque black colour 0xFF000000 to getTopFilledBitmap.
                                if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                                    m.bitmap = FragmentLivePreview.getTopFilledBitmap(mediaMetadataRetriever.getFrameAtTime(-1), 160, 0xFF000000);
                                } else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                                    m.bitmap = Bitmap.createScaledBitmap(FragmentLivePreview.cropBitmap(mediaMetadataRetriever.getFrameAtTime(-1)), 160, 160, false);
                                } else {
                                    m.bitmap = FragmentLivePreview.getTopFilledBitmap(mediaMetadataRetriever.getFrameAtTime(-1), 160, 0xFF000000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs even when frame extraction failed. The duration key is in
                                // milliseconds, so 12500 becomes 12.5 seconds. An entry that
                                // already got a running time from its info file keeps that value.
                                if(m.runningTime == 0) {
                                    try {
                                        m.runningTime = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000F;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    mediaMetadataRetriever.release();
                                } catch (Exception e) {
                                }
                            }
                        }
                        // One refresh is posted per processed entry so thumbnails appear as they
                        // arrive. sendMessage merges refreshes that the main thread has not
                        // handled yet.
                        sendMessageOfThreadBitmap();
                    }

                    i++;
                }
            }
            else
            {
                // Camera media: thumbnails are fetched over HTTP from the camera. Entries of a
                // NOVA camera are left without a thumbnail.
                String ipAddress = CameraCommand.getCameraIp();
                URL url;
                InputStream is = null;
                HttpURLConnection connection = null;

                // Sets a JVM-wide system property asking HttpURLConnection to reuse connections
                // across the per-entry requests.
                System.setProperty("http.keepAlive", "true");
                int i = 0;
                while(onThread && i < data.medias.size()) {
                    SenaCameraMedia m = data.medias.get(i);
                    if(m.bitmap == null && data.getCameraType() != SenaCameraData.CAMERA_TYPE_NOVA) {
                        Log.i("zo", "--------------- 111[" + m.name);

                            // The thumbnail path mirrors the media path with /SD/ swapped for
                            // /thumb/. Example: /SD/DCIM/A.MOV is requested from the camera IP as
                            // /thumb/DCIM/A.MOV.
                            String thumbName = m.name.replace("/SD/", "/thumb/");

                            try {
                                url = new URL("http://" + ipAddress + thumbName);
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setUseCaches(false);
                                connection.setDoInput(true);
                                connection.setConnectTimeout(CameraCommand.URL_CONNECTION_CONNECT_TIMEOUT);
                                connection.setReadTimeout(CameraCommand.URL_CONNECTION_READ_TIMEOUT);
                                connection.connect();

                                // Only a 200 response is decoded. Any other code leaves the bitmap
                                // null, so a later run of the worker tries that entry again.
                                int responseCode = connection.getResponseCode();
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    is = connection.getInputStream();
                                    m.bitmap = BitmapFactory.decodeStream(is);
                                    // The first entry's decoded thumbnail also becomes the live
                                    // preview image. A mutable copy is kept in data and written as
                                    // a JPEG at quality 100 to the app's private file. The entry
                                    // name is stored and saved in preferences, so the file is
                                    // rewritten only when a different entry comes first.
                                    if (i == 0) {
                                        if (data.fileNameBitmapLivePreview == null || !data.fileNameBitmapLivePreview.equals(m.name)) {
                                            data.bitmapLivePreview = m.bitmap.copy(m.bitmap.getConfig(), true);
                                            File file = mainActivity.getFileStreamPath(SenaCameraData.FILE_NAME_BITMAP_LIVE_PREVIEW);
                                            if (file != null) {
                                                if(file.exists()) {
                                                    file.delete();
                                                }
                                                FileOutputStream fos = null;
                                                try {
                                                    file.createNewFile();
                                                    fos = new FileOutputStream(file);
                                                    data.bitmapLivePreview.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                                                    data.fileNameBitmapLivePreview = m.name;
                                                    mainActivity.savePreferences();
                                                    Log.i("zo","   +++ Live Preview Bitmap Created[" + data.fileNameBitmapLivePreview);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    if (fos != null) {
                                                        try {
                                                            fos.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The stream and the connection are closed and nulled each time,
                                // so the next entry starts with fresh ones.
                                if (is != null) {
                                    try {
                                        is.close();
                                        is = null;
                                    } catch (Exception e) {
                                    }
                                }
                                if (connection != null) {
                                    connection.disconnect();
                                    connection = null;
                                }
                            }

                        // Scaling happens after the preview copy above, so only the grid gets the
                        // 160-pixel version and the live preview keeps the decoded size.
                        if(m.bitmap != null) {
                            m.bitmap = FragmentLivePreview.getTopFilledBitmap(m.bitmap, 160, 0xFF000000);
                        }
                        sendMessageOfThreadBitmap();
                    }

                    // Once an entry has both a running time and a thumbnail, an info file is
                    // written for its downloaded copy, but only if that copy exists and has no
                    // info file yet. The stored list can then show the entry later without
                    // decoding the media.
                    if(m.runningTime > 0 && m.bitmap != null) {
                        ContentResolver contentResolver = getContext().getContentResolver();

                        String ambaFileName = null;

                        if(m.ambarellaFileName != null && m.ambarellaFileName.length() > 0) {
                            ambaFileName = m.ambarellaFileName;
                        } else {
                            ambaFileName = m.name.substring(m.name.lastIndexOf(File.separator) + 1);
                        }

                            File f;
                            // On Q and above the copy is looked up under the external_primary
                            // Video or Images collection URI, chosen by format; other formats get
                            // no lookup. Below Q it is the file of the same name in the stored
                            // media folder.
                            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if(m.format == SenaCameraMedia.Format.mov || m.format == SenaCameraMedia.Format.avi || m.format == SenaCameraMedia.Format.mp4) {
                                    Uri uri = MediaStore.Video.Media.getContentUri("external_primary");
                                    f = new File(uri.toString(), ambaFileName);
                                } else if(m.format == SenaCameraMedia.Format.jpeg) {
                                    Uri uri = MediaStore.Images.Media.getContentUri("external_primary");
                                    f = new File(uri.toString(), ambaFileName);
                                } else
                                    f = null;
                            } else {
                                f = new File(MainActivity.getDirectoryStoredMedia(), ambaFileName);
                            }

                        if(f != null && f.exists()) {
                            String infoFilePath;

                            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                infoFilePath = getContext().getExternalFilesDir(null)
                                        + File.separator + getResources().getString(R.string.info_folder_name)
                                        + File.separator + ambaFileName.substring(0, ambaFileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);
                            } else {
                                infoFilePath = MainActivity.directoryStoredMedia
                                        + File.separator + getResources().getString(R.string.info_folder_name)
                                        + File.separator + ambaFileName.substring(0, ambaFileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);
                            }

                            File infoFile = new File(infoFilePath);
                            // An existing info file is left unchanged. A new one takes its type,
                            // time and running time from the camera entry.
                            if(!infoFile.exists()) {
                                writeTypeRunningTimeBitmap(infoFilePath, Integer.toString(m.type), m.time, Float.toString(m.runningTime), ServiceDownload.bitMapToString(m.bitmap));
                            }
                        }
                    }
                    i++;
                }
            }

            // A final refresh covers the case where no entry needed work. The end message then has
            // the activity hide the progress bar.
            sendMessageOfThreadBitmap();
            sendMessageOfThreadBitmapEnd();

            // Clearing the reference lets startThreadBitmap create a fresh thread on the next
            // resume. A newer thread started meanwhile keeps its reference.
            if(threadBitmap == this) threadBitmap = null;
        }

        /**
         * Only asks the loop to stop and does not wait. The current entry may still finish and
         * post a refresh.
         */
        public void stopThread() {
            onThread = false;
        }
    }

    /**
     * Starts a worker only when none is recorded, so repeated resumes while one is running do not
     * start a second.
     */
    public void startThreadBitmap() {
        if(threadBitmap == null) {
            threadBitmap = new ThreadBitmap();
            threadBitmap.start();
        }
    }

    /**
     * Drops the reference at once, so a following startThreadBitmap can start a new worker while
     * the old one finishes its current entry. The old worker then leaves threadBitmap alone at its
     * end because the field no longer points at it.
     */
    public void stopThreadBitmap() {
        if(threadBitmap != null) {
            threadBitmap.stopThread();
            threadBitmap = null;
        }
    }

    /**
     * Ambarella thumbnails are not drawn by ThreadBitmap, so for that type the shared data flag is
     * raised instead. Any exception is swallowed, including the one raised when the fragment has
     * no activity, so a call before attachment returns quietly.
     */
    public void stopDrawingBitmap() {
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            SenaCameraData data = mainActivity.data;

            if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                stopThreadBitmap();
            } else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                data.stopDrawaingAmbaBitmap = true;
            } else {
                stopThreadBitmap();
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Toggles the mode with no entry preselected.
     */
    public void changeMode() {
        changeMode(-1);
    }

    /**
     * Entering select mode clears every mark and then marks selectedIndex when it is a valid
     * index, so passing 3 starts selection with that entry checked; -1 or an out-of-range value
     * leaves all entries clear. Leaving select mode keeps the marks. The screen is redrawn in both
     * cases.
     */
    public void changeMode(final int selectedIndex) {
        if(mode == MODE_PLAY) {
            mode = MODE_SELECT;

            MainActivity mainActivity = (MainActivity) getActivity();

            mainActivity.data.selectAllMedia(false);

            if(selectedIndex > -1 && selectedIndex < mainActivity.data.medias.size()) {
                mainActivity.data.medias.get(selectedIndex).selected = true;
            }
        }
        else {
            mode = MODE_PLAY;
        }

        updateFragment();
    }

    /**
     * The two sources differ only in the message text. The bar is shown with its action disabled.
     */
    public void showMediaProgressBar() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if(storedMedia) {
            mainActivity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, mainActivity.getResources().getString(R.string.progress_bar_description_reading_stored_media));
        } else {
            mainActivity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, mainActivity.getResources().getString(R.string.progress_bar_description_reading_media));
        }
    }

    /**
     * Sends at most one delete request to the camera per call, because the loop stops at the first
     * selected entry. AIT entries are unmarked and removed by an async request. Ambarella photos
     * are unmarked and deleted in one step. Ambarella videos take two calls: the first deletes
     * name and sets ambarellaDeleteCount to 1, the second deletes getAmbarellaBName, sets the
     * count to 2 and unmarks the entry. Other camera types are only unmarked.
     */
    public void requestDeleteMedia() {
        MainActivity mainActivity = (MainActivity) getActivity();
        SenaCameraData data = mainActivity.data;

        int index = 0;
        while(index < data.medias.size()) {
            final SenaCameraMedia m = data.medias.get(index);

            if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                if(m.selected) {
                    m.selected = false;

                    AsyncTaskRequest task = new AsyncTaskRequest();
                    task.strArg1 = m.name;
                    task.setType(AsyncTaskRequest.REQUEST_TYPE_SET_DELETE_SINGLE_FILE);
                    task.execute();
                    break;
                }
            } else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                if (m.selected) {
                    if((m.type & SenaCameraMedia.TYPE_PHOTO) > 0) {
                        m.selected = false;
                        mainActivity.ambaDeleteFile(m.name);
                        break;
                    } else {
                        if(m.ambarellaDeleteCount == 0) {
                            m.ambarellaDeleteCount = 1;
                            mainActivity.ambaDeleteFile(m.name);
                            break;
                        } else {
                            m.selected = false;
                            m.ambarellaDeleteCount = 2;
                            mainActivity.ambaDeleteFile(m.getAmbarellaBName());
                            break;
                        }
                    }
                }
            } else {
                if (m.selected) {
                    m.selected = false;
                    break;
                }
            }

            index++;
        }

        // index reaches the list size only when no selected entry was found. Then the progress bar
        // is hidden and the media screen is selected and resumed again. Otherwise a request has
        // just been sent and the bar stays up.
        if (index > -1 && index < data.medias.size()) {}
        else {
            mainActivity.sendMessageOfHideProgressBar();
            mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_MEDIA);
            onResume();
        }
    }

    /**
     * Stored media are deleted here in a single pass, while camera media go to requestDeleteMedia
     * one entry at a time. Any exception ends the remaining work and is only logged.
     */
    public void deleteMedia() {
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            SenaCameraData data = mainActivity.data;

            mainActivity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, storedMedia ? mainActivity.getResources().getString(R.string.progress_bar_description_deleting_stored_media) : mainActivity.getResources().getString(R.string.progress_bar_description_deleting_media));

            if(storedMedia) {
                for(int i = 0; i < data.medias.size(); i++) {
                    final SenaCameraMedia m = data.medias.get(i);

                    if(m.selected) {
                        // On Q and above, name holds a content URI. Deleting media the app does
                        // not own throws RecoverableSecurityException, whose intent asks the user
                        // to confirm. The answer returns to the activity under
                        // DELETE_PERMISSION_REQUEST while this loop moves on to the next entry.
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentResolver resolver = getContext().getContentResolver();
                            try {
                                resolver.delete(Uri.parse(m.name), null, null);
                            } catch (RecoverableSecurityException e) {
                                PendingIntent intent = e.getUserAction().getActionIntent();
                                IntentSender sender = intent.getIntentSender();
                                getActivity().startIntentSenderForResult(sender, MainActivity.DELETE_PERMISSION_REQUEST, null, 0, 0, 0, null);
                            }
                        } else {
                            new File(m.name).delete();
                        }

                        // Below Q, the companion info file is removed together with the media. On
                        // Q and above, onResume deletes an info file once no MediaStore entry
                        // matches it.
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        } else {
                            String ambaFileName;

                            if(m.ambarellaFileName != null && m.ambarellaFileName.length() > 0) {
                                ambaFileName = m.ambarellaFileName;
                            } else {
                                ambaFileName = m.name.substring(m.name.lastIndexOf(File.separator) + 1);
                            }

                            String infoFilePath = MainActivity.directoryStoredMedia + File.separator + getResources().getString(R.string.info_folder_name)
                                    + File.separator + ambaFileName.substring(0, ambaFileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);

                            File infoFile = new File(infoFilePath);
                            if(infoFile.exists()) {
                                infoFile.delete();
                            }
                        }
                    }
                }

                // The stored media screen is then selected again and onResume runs to reload the
                // list.
                mainActivity.sendMessageOfHideProgressBar();
                mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_STORED_MEDIA);
                onResume();
            } else {
                requestDeleteMedia();
            }
        } catch (Exception e) {
            Log.e("zo", "Exception : " + e.toString());
        }
    }

    /**
     * Starts downloading camera entries to the phone and keeps the screen on while it runs. Each
     * entry's status comes from checkDownloadStatus: any positive value counts toward
     * downloadCount, and only DOWNLOAD adds m.size to the total. Example: statuses 0, DOWNLOAD
     * with size 500, and another positive value give a count of 2 and a total of 500.
     */
    public void saveMedia() {
        MainActivity mainActivity = (MainActivity) getActivity();
        SenaCameraData data = mainActivity.data;

        mainActivity.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, mainActivity.getResources().getString(R.string.progress_bar_description_downloading_media));

        if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT || data.getCameraType() == SenaCameraData.CAMERA_TYPE_NOVA) {
            mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            long bits = 0;
            int downloadCount = 0;
            int downloadStatus = 0;

            // AIT and NOVA hand the whole list to ServiceDownload, selected or not, through extras
            // keyed by a string resource plus the index. Entry 0's name goes under the name key
            // followed by 0, and its status travels with it.
            Intent intent = new Intent(mainActivity, ServiceDownload.class);

            for(int i = 0; i < data.medias.size(); i++) {
                SenaCameraMedia m = data.medias.get(i);

                downloadStatus = m.checkDownloadStatus();

                if(downloadStatus > 0) {
                    downloadCount++;
                    if(downloadStatus == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD)
                        bits = bits + m.size;
                }

                intent.putExtra(getResources().getString(R.string.service_download_media_name) + i, m.name);
                intent.putExtra(getResources().getString(R.string.service_download_media_format) + i, SenaCameraMedia.Format.getValue(m.format));
                intent.putExtra(getResources().getString(R.string.service_download_media_size) + i, m.size);
                intent.putExtra(getResources().getString(R.string.service_download_media_url) + i, m.url);
                intent.putExtra(getResources().getString(R.string.service_download_media_download_status) + i, downloadStatus);
            }

            String cameraIp = CameraCommand.getCameraIp();

            // media_count is the number of indexed entries placed in the extras above. The count,
            // total, and camera IP go in as single extras.
            intent.putExtra(getResources().getString(R.string.service_download_media_media_count), data.medias.size());
            intent.putExtra(getResources().getString(R.string.service_download_media_camera_ip), cameraIp);
            intent.putExtra(getResources().getString(R.string.service_download_media_download_count), downloadCount);
            intent.putExtra(getResources().getString(R.string.service_download_media_download_bits), bits);

            mainActivity.startService(intent);
            mainActivity.serviceDownloadStarted = true;
        }
        else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            mainActivity.initializeDownloadData();
            mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            for(int i = 0; i < data.medias.size(); i++) {
                SenaCameraMedia m = data.medias.get(i);

                int downloadStatus = m.checkDownloadStatus();
                if(downloadStatus > 0) {
                    mainActivity.downloadCount++;
                    if(downloadStatus == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD)
                        mainActivity.downloadBits += m.size;
                }
            }

            if(mainActivity.downloadCount == 0) {
                mainActivity.completeDownload(MainActivity.HANDLER_DOWNLOAD_COMPLETE);
            }
            else {
                mainActivity.downloadMedia();
            }
        }
    }

    /**
     * Collects the selected stored entries as URIs. On Q and above, name is already a content URI;
     * below Q it is a path made into a file URI. Only video and JPEG formats are shared, other
     * formats are skipped, and when nothing is left no chooser opens.
     */
    public void shareMedia() {
        MainActivity mainActivity = (MainActivity) getActivity();
        SenaCameraData data = mainActivity.data;
        ArrayList<Uri> uris = new ArrayList<>();
        boolean video = false;
        boolean image = false;

        for(int i = 0; i < data.medias.size(); i++) {
            SenaCameraMedia m = data.medias.get(i);

            if(m.selected) {
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (m.format == SenaCameraMedia.Format.mov || m.format == SenaCameraMedia.Format.avi || m.format == SenaCameraMedia.Format.mp4) {
                        uris.add(Uri.parse(m.name));
                        video = true;
                    } else if (m.format == SenaCameraMedia.Format.jpeg) {
                        uris.add(Uri.parse(m.name));
                        image = true;
                    }
                } else {
                    if (m.format == SenaCameraMedia.Format.mov || m.format == SenaCameraMedia.Format.avi || m.format == SenaCameraMedia.Format.mp4) {
                        uris.add(Uri.parse("file://" + m.name));
                        video = true;
                    } else if (m.format == SenaCameraMedia.Format.jpeg) {
                        uris.add(Uri.parse("file://" + m.name));
                        image = true;
                    }
                }
            }
        }

        int size = uris.size();
        if(size > 0) {
            Intent intent = new Intent();

            if(size == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                if(video) {
                    intent.setType("video/3gp");
                } else if(image) {
                    intent.setType("image/jpeg");
                }
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                if(video && image) {
                    intent.setType("*/*");
                    String[] mimeTypes = new String[]{"image/jpeg", "video/3gp"};
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else if(video) {
                    intent.setType("video/3gp");
                } else if(image) {
                    intent.setType("image/jpeg");
                }
            }
            startActivity(Intent.createChooser(intent, mainActivity.getResources().getString(R.string.share_intent_title)));
        }
    }

    /**
     * Asks before deleting. The dialog cannot be dismissed with back or an outside touch, and only
     * the yes button calls deleteMedia.
     */
    public void openCheckDeleteMedia() {
        MainActivity mainActivity = (MainActivity) getActivity();

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(mainActivity).setMessage(mainActivity.getResources().getString(R.string.dialog_message_delete_media));
        builder.setCancelable(false);
        builder.setPositiveButton(mainActivity.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteMedia();
            }
        });
        builder.setNegativeButton(mainActivity.getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    /**
     * Shared decoder that getH264Decoder creates on first use and hands to every later caller.
     */
    public static H264Decoder h264Decoder = null;

    public static H264Decoder getH264Decoder() {
        if(h264Decoder == null)
            h264Decoder = new H264Decoder();

        return h264Decoder;
    }

    /**
     * Replaces the file with four newline-separated fields in the order ThreadBitmap parses them:
     * type, time, running time, encoded bitmap. The bitmap comes last, so any newlines inside it
     * survive the reader. Returns false when creating or writing throws an IOException. String
     * concatenation writes a null time as the text null.
     */
    public static boolean writeTypeRunningTimeBitmap(String filePath, String type, String time, String runningTime, String bitmap) {
        boolean result = true;
        File file = new File(filePath);
        if(file.exists()) {
            file.delete();
        }

        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fos);

            osw.write(type + "\n" + time + "\n" + runningTime+ "\n" + bitmap);
            osw.close();
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    public FragmentMedia() {
        
    }

    /**
     * Inflates the layout, wires every button, and binds the grid adapter to data.medias itself.
     * Later changes to that list then appear after notifyDataSetChanged in updateFragment. Each
     * click handler first checks actionEnabled and does nothing while it is false.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_media, container, false);

        llMediaBack = (LinearLayout) linearLayout.findViewById(R.id.ll_media_back);
        // Does nothing for stored media. For camera media it returns to live preview when that was
        // the previous mode, and to the dashboard otherwise.
        llMediaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                if(storedMedia == true) {
                    return;
                }

                if(mainActivity.modePrevious == MainActivity.MODE_LIVE_PREVIEW) {
                    mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_LIVE_PREVIEW);
                } else {
                    mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
                }
            }
        });

        tvMediaTitle = (TextView) linearLayout.findViewById(R.id.tv_media_title);

        llMediaMode = (LinearLayout) linearLayout.findViewById(R.id.ll_media_mode);
        ivMediaMode = (ImageView) linearLayout.findViewById(R.id.iv_media_mode);
        llMediaMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                changeMode();
            }
        });

        llMediaPlayBottom = (LinearLayout) linearLayout.findViewById(R.id.ll_media_play_bottom);
        llMediaDashboard = (LinearLayout) linearLayout.findViewById(R.id.ll_media_dashboard);

        ivMediaDashboard = (ImageView) linearLayout.findViewById(R.id.iv_media_dashboard);
        // Navigation icons act only in play mode. The dashboard and stored media icons act only
        // when the grid is showing the other source.
        ivMediaDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                if(mode == MODE_PLAY && storedMedia == true)
                    mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
            }
        });
        llMediaStoredMedia = (LinearLayout) linearLayout.findViewById(R.id.ll_media_stored_media);
        ivMediaStoredMedia = (ImageView) linearLayout.findViewById(R.id.iv_media_stored_media);
        ivMediaStoredMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                if(mode == MODE_PLAY && storedMedia == false)
                    mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_STORED_MEDIA);
            }
        });
        llMediaAbout = (LinearLayout) linearLayout.findViewById(R.id.ll_media_about);
        ivMediaAbout = (ImageView) linearLayout.findViewById(R.id.iv_media_about);
        ivMediaAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                if(mode == MODE_PLAY)
                    mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_ABOUT);
            }
        });

        llMediaSelectBottom = (LinearLayout) linearLayout.findViewById(R.id.ll_media_select_bottom);
        llMediaSelectAll = (LinearLayout) linearLayout.findViewById(R.id.ll_media_select_all);
        ivMediaSelectAll = (ImageView) linearLayout.findViewById(R.id.iv_media_select_all);
        // Toggles the selection: when every entry is already marked it clears them all, otherwise
        // it marks them all.
        ivMediaSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                if(mode == MODE_SELECT) {
                    if(mainActivity.data.checkAllMediasSelected()) {
                        mainActivity.data.selectAllMedia(false);
                    } else {
                        mainActivity.data.selectAllMedia(true);
                    }
                    updateFragment();
                }
            }
        });
        llMediaSaveShare = (LinearLayout) linearLayout.findViewById(R.id.ll_media_save_share);
        ivMediaSaveShare = (ImageView) linearLayout.findViewById(R.id.iv_media_save_share);
        // The same button shares stored media and downloads camera media.
        ivMediaSaveShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                if(mode == MODE_SELECT) {
                    if(storedMedia) {
                        shareMedia();
                    } else {
                        saveMedia();
                    }
                }
            }
        });
        llMediaDelete = (LinearLayout) linearLayout.findViewById(R.id.ll_media_delete);
        ivMediaDelete = (ImageView) linearLayout.findViewById(R.id.iv_media_delete);
        ivMediaDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();

                if(mainActivity.actionEnabled() == false)
                    return;

                if(mode == MODE_SELECT)
                    openCheckDeleteMedia();
            }
        });

        // checkPermission fills missingPermissions, and getPermission then requests only its first
        // entry.
        if(!checkPermission() && missingPermissions.size() > 0) {
            getPermission();
        }

        gvMedia = (GridView) linearLayout.findViewById(R.id.gv_media);
        MainActivity mainActivity = (MainActivity) getActivity();
        SenaCameraArrayAdapterMedias adapter = new SenaCameraArrayAdapterMedias(mainActivity, R.layout.grid_media, mainActivity.data.medias);
        adapter.setData(mainActivity.data);
        gvMedia.setAdapter(adapter);

        return linearLayout;
    }

    ArrayList<String> missingPermissions;

    /**
     * Requests one permission and removes it from the list, so each call moves on to the next one.
     * The list must not be empty. Request code 1 identifies the answer in the activity's
     * permission callback.
     */
    protected void getPermission() {
        String[] permissions = new String[]{missingPermissions.get(0)};
        missingPermissions.remove(0);
        ActivityCompat.requestPermissions(getActivity(), permissions, 1);
    }

    /**
     * Rebuilds missingPermissions on every call. Only write access to external storage is checked,
     * and only from Android M on, where runtime grants exist; on earlier versions it returns true.
     */
    protected boolean checkPermission() {
        boolean result = true;
        missingPermissions = new ArrayList<>();
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(MainActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            result = false;
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return result;
    }

    /**
     * Loads the list for the current source and starts thumbnail work. The progress bar is shown
     * first, and the end message from ThreadBitmap hides it. Any exception is logged and the rest
     * of the resume is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            MainActivity mainActivity = (MainActivity) getActivity();
            SenaCameraData data = mainActivity.data;

            showMediaProgressBar();

            Log.e("cjy", "on Resume");

            if(storedMedia) {    // stored media
                // The stored list is rebuilt only when data.medias is empty, so a resume over an
                // existing list keeps its entries and their thumbnails.
                if(data.medias.size() == 0) {
                    StringBuilder sb = new StringBuilder();

                    if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        File[] files = MainActivity.getDirectoryStoredMedia().listFiles();
                        if (files != null) {
                            // Below Q, every file in the stored media folder becomes an entry, and
                            // its extension picks the format: jpeg and jpg as JPEG; avi; mov and
                            // 3gp as mov; mp4. Example: clip.3gp becomes a mov entry named by its
                            // full path, while notes.txt stays Format.all and is dropped.
                            for (File file : files) {
                                SenaCameraMedia d = new SenaCameraMedia();
                                d.name = file.getName();

                                String extension = d.name.substring(d.name.lastIndexOf(".") + 1);

                                // attr is R, W, RW or empty, taken from the file's current access
                                // rights. The time uses a fixed US-locale pattern, so the digits
                                // do not depend on the device language.
                                d.attr = (file.canRead() ? "R" : "") + (file.canWrite() ? "W" : "");
                                d.size = file.length();
                                d.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(file.lastModified()));
                                d.format = SenaCameraMedia.Format.all;

                                if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
                                    d.format = SenaCameraMedia.Format.jpeg;
                                } else if (extension.equalsIgnoreCase("avi")) {
                                    d.format = SenaCameraMedia.Format.avi;
                                } else if (extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp")) {
                                    d.format = SenaCameraMedia.Format.mov;
                                } else if (extension.equalsIgnoreCase("mp4")) {
                                    d.format = SenaCameraMedia.Format.mp4;
                                }

                                if (d.format != SenaCameraMedia.Format.all) {
                                    d.name = file.getPath();
                                    data.addMediaToMedias(d);
                                }
                            }
                        }
                    } else {
                        // Rebuild the stored media list from the info files, looking each one up in MediaStore
                        File[] files = new File(getContext().getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name)).listFiles();
                        if (files != null) {
                            String mediaUri = null;
                            String strType = null;
                            Uri contentUri = null;
                            for (File file : files) {
                                // The info file name without its extension is the key matched
                                // against MediaStore display names. Example: A plus the info
                                // extension gives the key A.
                                String infoFileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                                try {
                                    FileInputStream fis = new FileInputStream(file);
                                    InputStreamReader isr = new InputStreamReader(fis);
                                    BufferedReader br = new BufferedReader(isr);
                                    sb.setLength(0);

                                    String line = null;
                                    while ((line = br.readLine()) != null) {
                                        if (sb.length() > 0)
                                            sb.append("\n");
                                        sb.append(line);
                                    }
                                    fis.close();

                                    String cl = sb.toString();
                                    if (cl != null && cl.length() > 0) {
                                        cl.replaceAll("\r\n", "\n");
                                        int newLinePos = cl.indexOf("\n");
                                        if (newLinePos > 0) {
                                            strType = cl.substring(0, newLinePos);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i("zo", e.toString());
                                    continue;
                                }

                                // The first line of the info file is the media type. A photo type
                                // searches the Images collection, and any other type searches the
                                // Video collection.
                                if (strType != null) {
                                    if (Integer.parseInt(strType) == SenaCameraMedia.TYPE_PHOTO) {
                                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    } else {
                                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    }
                                }

                                String projection[] = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
                                Cursor cursor = getContext().getContentResolver().query(contentUri, projection, null, null, null);
                                // Scans rows until a display name contains the key. mediaUri is
                                // rebuilt from the collection and the row id at each step, so
                                // after a match it points at that item. An exception on a row is
                                // printed and the scan moves on.
                                if (cursor != null && cursor.moveToFirst()) {
                                    while (true) {
                                        try {
                                            mediaUri = contentUri.toString() + "/" + cursor.getString(0);
                                            if (cursor.getString(1).contains(infoFileName)) {
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (!cursor.moveToNext()) {
                                            break;
                                        }
                                    }
                                }

                                // Fails when no MediaStore entry matches; the stale info file is then removed
                                try {
                                    File mediaFile = new File(Uri.parse(mediaUri).getPath());
                                    SenaCameraMedia d = new SenaCameraMedia();
                                    d.name = mediaUri;
                                    d.infoName = infoFileName;

                                    // The extension is the MIME subtype, so image/jpeg gives jpeg
                                    // and video/mp4 gives mp4. It is then mapped to a format the
                                    // same way as in the scan below Q.
                                    String extension = cursor.getString(2).substring(cursor.getString(2).lastIndexOf("/") + 1);

                                    d.attr = (mediaFile.canRead() ? "R" : "") + (mediaFile.canWrite() ? "W" : "");
                                    d.size = mediaFile.length();
                                    d.time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(mediaFile.lastModified()));
                                    d.format = SenaCameraMedia.Format.all;

                                    if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
                                        d.format = SenaCameraMedia.Format.jpeg;
                                    } else if (extension.equalsIgnoreCase("avi")) {
                                        d.format = SenaCameraMedia.Format.avi;
                                    } else if (extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp")) {
                                        d.format = SenaCameraMedia.Format.mov;
                                    } else if (extension.equalsIgnoreCase("mp4")) {
                                        d.format = SenaCameraMedia.Format.mp4;
                                    }

                                    if (d.format != SenaCameraMedia.Format.all) {
                                        data.addMediaToMedias(d);
                                    }
                                } catch (Exception e) {
                                    Log.i("zo", "4 + " + e.toString());
                                    file.delete();
                                }
                                // The cursor is closed for each info file before the next query.
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                }

                // Stored media always start the worker, which fills in any entry still lacking a
                // thumbnail.
                updateFragment();
                startThreadBitmap();
            } else {    // camera media
                StringBuilder sb = new StringBuilder();

                // For camera media on Q and above, info files are pruned first, so an info file
                // whose downloaded copy has been removed does not linger.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Remove info files that no longer have a matching MediaStore entry
                    File[] files = new File(getContext().getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name)).listFiles();
                    if (files != null) {
                        String strType = null;
                        Uri contentUri = null;
                        for (File file : files) {
                            String infoFileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                            try {
                                FileInputStream fis = new FileInputStream(file);
                                InputStreamReader isr = new InputStreamReader(fis);
                                BufferedReader br = new BufferedReader(isr);
                                sb.setLength(0);

                                String line = null;
                                while ((line = br.readLine()) != null) {
                                    if (sb.length() > 0)
                                        sb.append("\n");
                                    sb.append(line);
                                }
                                fis.close();

                                String cl = sb.toString();
                                if (cl != null && cl.length() > 0) {
                                    cl.replaceAll("\r\n", "\n");
                                    int newLinePos = cl.indexOf("\n");
                                    if (newLinePos > 0) {
                                        strType = cl.substring(0, newLinePos);
                                    }
                                }
                            } catch (Exception e) {
                                continue;
                            }

                            if (strType != null) {
                                if (Integer.parseInt(strType) == SenaCameraMedia.TYPE_PHOTO) {
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                } else {
                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                }
                            }

                            String projection[] = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
                            Cursor cursor = getContext().getContentResolver().query(contentUri, projection, null, null, null);
                            // A failed query skips this info file without deleting it.
                            if (cursor == null) {
                                continue;
                            }
                            if (cursor.moveToFirst() == true) {
                                while (true) {
                                    try {
                                        if (cursor.getString(1).contains(infoFileName)) {
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (!cursor.moveToNext()) {
                                        break;
                                    }
                                }

                                // A cursor past the last row means no entry matched
                                try {
                                    cursor.getString(2);
                                } catch (IndexOutOfBoundsException e) {
                                    file.delete();
                                }
                            } else {
                                // An empty collection has no matching entry either
                                file.delete();
                            }
                            cursor.close();
                        }
                    }
                }

                // An empty list is requested from the camera: AIT uses an async media list
                // request, and Ambarella lists the media directory. Neither path starts
                // ThreadBitmap here.
                if(data.medias.size() == 0) {
                    if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                        AsyncTaskRequest task = new AsyncTaskRequest();
                        // intArg1 carries the current list size, which is always 0 on this path.
                        task.intArg1 = data.medias.size();
                        task.setType(AsyncTaskRequest.REQUEST_TYPE_MEDIA_LIST);
                        task.execute();
                    } else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                        Log.e("zo", "10");
                        Log.i("zo", "AMBA GET THUMB 000");
                        updateFragment();
                        mainActivity.ambaLS(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY);
                    }
                } else {
                    if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                        updateFragment();
                        startThreadBitmap();
                    } else if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                        // While an Ambarella download is unfinished, the resume stops here and the
                        // list and thumbnails are left as they are.
                        if (mainActivity.downloadCount > 0 && mainActivity.downloadCount != mainActivity.downloadCountCompleted) {
                            return;
                        }
                        Log.i("zo", "AMBA GET THUMB 111");
                        updateFragment();
                        // Otherwise the thumbnail walk restarts at the first folder and file with
                        // emptied lists. The stop flag set by stopDrawingBitmap is lowered before
                        // callAmbaGetThumb.
                        mainActivity.ambarellaFolderIndex = 0;
                        mainActivity.ambarellaFileIndex = 0;
                        data.ambaMediaFolders.clear();
                        data.ambaMediaFiles.clear();
                        data.stopDrawaingAmbaBitmap = false;
                        mainActivity.callAmbaGetThumb();
                    } else {
                        updateFragment();
                        startThreadBitmap();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("zo", "123123123 " + e.toString());
        }
    }

    /**
     * Stops thumbnail work before the fragment leaves the screen, and sets ambarellaFileIndex to
     * the list size, which is one past the last entry.
     */
    @Override
    public void onPause() {
        Log.e("zo", "onPause");
        stopDrawingBitmap();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.ambarellaFileIndex = mainActivity.data.medias.size();
        super.onPause();
    }

    /**
     * Clears every view reference, because the cached static instance outlives its views and would
     * otherwise keep the old hierarchy reachable.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
        llMediaBack = null;
        tvMediaTitle = null;
        llMediaMode = null;
        ivMediaMode = null;
        gvMedia = null;
        llMediaPlayBottom = null;
        llMediaDashboard = null;
        ivMediaDashboard = null;
        llMediaStoredMedia = null;
        ivMediaStoredMedia = null;
        llMediaAbout = null;
        ivMediaAbout = null;
        llMediaSelectBottom = null;
        llMediaSelectAll = null;
        ivMediaSelectAll = null;
        llMediaSaveShare = null;
        ivMediaSaveShare = null;
        llMediaDelete = null;
        ivMediaDelete = null;
    }

    /**
     * Redraws the screen from storedMedia, mode and the current marks, and returns early when
     * detached. Both bottom bars are hidden and the mode icon is reset first, so each branch only
     * turns on what it needs.
     */
    public void updateFragment() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if(mainActivity == null)
            return;

        SenaCameraData data = mainActivity.data;
        BitmapDrawable bgPolygon = FragmentDashboardNotConnected.getBgPolygon(R.drawable.bg_polygon, mainActivity);
        if(bgPolygon != null) {
            linearLayout.setBackground(bgPolygon);
        }

        llMediaPlayBottom.setVisibility(View.GONE);
        llMediaSelectBottom.setVisibility(View.GONE);
        ivMediaMode.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_media_mode_select_button, null));

        if(storedMedia) {
            llMediaBack.setVisibility(View.INVISIBLE);
            if(mode == MODE_PLAY) {
                tvMediaTitle.setText(mainActivity.getResources().getString(R.string.title_stored_media));
                ivMediaDashboard.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_dashboard_button, null));
                ivMediaStoredMedia.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_stored_media_selected, null));
            } else {
                tvMediaTitle.setText(mainActivity.getResources().getString(R.string.title_select_stored_media));
                ivMediaMode.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_media_mode_close_button, null));
                ivMediaSaveShare.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_share_button, null));
            }
        } else { // camera media
            // Camera media cannot be browsed while recording or without a usable card. Recording
            // jumps to live preview, and any SD status other than ready or full goes back to
            // modePrevious. Both paths return before the bars and the grid are refreshed.
            if(mainActivity.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
                mainActivity.navigationDrawerFragment.selectItem(MainActivity.MODE_LIVE_PREVIEW);

                return;
            }
            if(data.camera.sd0Status == SenaCameraCamera.SD0_READY || data.camera.sd0Status == SenaCameraCamera.SD0_CARD_FULL) {
            } else {
                mainActivity.navigationDrawerFragment.selectItem(mainActivity.modePrevious);
                return;
            }
            llMediaBack.setVisibility(View.VISIBLE);
            if(mode == MODE_PLAY) {
                tvMediaTitle.setText(mainActivity.getResources().getString(R.string.title_media));
                ivMediaDashboard.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.ic_dashboard_selected, null));
                ivMediaStoredMedia.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_stored_media_button, null));
            } else {
                tvMediaTitle.setText(mainActivity.getResources().getString(R.string.title_select_media));
                ivMediaMode.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_media_mode_close_button, null));
                ivMediaSaveShare.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_save_button, null));
            }
        }

        if(mode == MODE_PLAY) {
            llMediaPlayBottom.setVisibility(View.VISIBLE);
        } else {
            llMediaSelectBottom.setVisibility(View.VISIBLE);
            // In select mode the select-all icon shows as checked only when every entry is marked.
            // Save or share and delete are enabled only while at least one entry is marked.
            if(mainActivity.data.checkAllMediasSelected()) {
                ivMediaSelectAll.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_select_all_checked_button, null));
            } else {
                ivMediaSelectAll.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_select_all_unchecked_button, null));
            }
            ivMediaDelete.setImageDrawable(ResourcesCompat.getDrawable(mainActivity.getResources(), R.drawable.selector_delete_button, null));
            if(mainActivity.data.checkAnyMediaSelected()) {
                ivMediaSaveShare.setEnabled(true);
                ivMediaDelete.setEnabled(true);
            } else {
                ivMediaSaveShare.setEnabled(false);
                ivMediaDelete.setEnabled(false);
            }
        }

        // The grid reads data.medias directly, so notifying the adapter is enough to show new
        // thumbnails and marks.
        SenaCameraArrayAdapterMedias adapter = (SenaCameraArrayAdapterMedias) gvMedia.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only a recording change is handled here. updateFragment then sends the user to live preview
     * if recording has started.
     */
    public void applyCameraChange(int cmd) {
        if(cmd == CameraSniffer.CAMERA_CHANGE_RECORDING) {
            updateFragment();
        }
    }
}
