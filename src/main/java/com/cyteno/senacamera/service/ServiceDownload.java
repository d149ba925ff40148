/*
 * Downloads a list of camera media over HTTP, one item at a time on a background thread. Each item
 * is stored as a plain file in the app media directory before Android Q, and through MediaStore
 * from Q on. onStartCommand fills the shared list and counters from intent extras and saves them
 * to shared preferences, falling back to reading them back; it then starts ThreadDownload. The
 * thread holds Wi-Fi and wake locks, updates each item's status and the byte counters, and
 * broadcasts progress, per-item completion and a final completed, cancelled or failed action.
 * onTaskRemoved and onDestroy stop the thread, save the list, and look for and delete the file of
 * an item still marked incompleted.
 */
package com.cyteno.senacamera.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.R;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.data.SenaCameraMedia;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ServiceDownload  extends Service {

    /**
     * Each action is sent as an implicit intent. DOWNLOADING carries a message text and an integer
     * percentage as extras, DOWNLOADED carries the list index of the finished item, and the last
     * three carry no extras.
     */
    public static final String BROADCAST_ACTION_DOWNLOAD_DOWNLOADING = "BroadcastActionDownloadDownloading";
    public static final String BROADCAST_ACTION_DOWNLOAD_FAILED = "BroadcastActionDownloadFailed";
    public static final String BROADCAST_ACTION_DOWNLOAD_COMPLETED = "BroadcastActionDownloadCompleted";
    public static final String BROADCAST_ACTION_DOWNLOAD_CANCELLED = "BroadcastActionDownloadCancelled";
    public static final String BROADCAST_ACTION_DOWNLOAD_DOWNLOADED = "BroadcastActionDownloadDownloaded";

    /**
     * Set true when the thread's run begins and false after it has reset all download data.
     */
    boolean downloadStarted;
    DownloadManager downloadManager;

    ThreadDownload threadDownload;

    long downloadReference;

    String cameraIp;

    /**
     * The thread's loop ends once downloadCountCompleted reaches this value, even if later items
     * remain in the list.
     */
    int downloadCount; // download count before starting the download
    int downloadCountCompleted; // download count that completed
    /**
     * Denominator of the overall percentage; downloadBitsCompleted adds media.size of each
     * finished item, while the current item's bytes are kept apart until it finishes.
     */
    long downloadBits; // download bits before starting the download
    long downloadBitsCompleted;

    /**
     * Index in medias of the item being received, or -1 when none; the two fields below hold that
     * item's size and the bytes read so far.
     */
    int downloadIndex;
    long downloadBitsAtIndex;
    long downloadBitsCompletedAtIndex;

    /**
     * Allocated once and only cleared afterwards, so readPreferences and onStartCommand append to
     * an empty list after initializeDownloadData.
     */
    ArrayList<SenaCameraMediaForService> medias;

    /**
     * Acquired by the thread only when null, and released and nulled by completeDownload and
     * initializeDownloadData, so each run acquires fresh locks.
     */
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;

    @Override
    public IBinder onBind(Intent intent) { return null;}

    /**
     * Encodes the bitmap as PNG bytes, then as Base64 text with Base64.DEFAULT, which inserts line
     * breaks into long output.
     */
    public static String bitMapToString(Bitmap bitmap){

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);

    }

    /**
     * Reverses bitMapToString; any exception, such as malformed Base64 text, returns null, and
     * decodeByteArray itself returns null for bytes that are not an image.
     */
    public static Bitmap stringToBitMap(String encodedString){
        try {
            byte [] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Keeps one download thread at a time; the thread clears this reference itself when it ends,
     * which allows a later start.
     */
    public void startThreadDownload() {
        if ( threadDownload == null) {
            threadDownload = new ThreadDownload();
            threadDownload.start();
        }
    }

    /**
     * Only sets the thread's stop flag. The thread notices it after the current chunk or loop
     * step, so it may still run briefly after this reference is dropped.
     */
    public void stopThreadDownload() {
        if ( threadDownload != null) {
            threadDownload.stopThread();
            threadDownload = null;
        }
    }

    /**
     * Resets the counters, releases the locks and empties the list. It runs before a new start,
     * after the thread ends, and after a partial file is deleted.
     */
    public void initializeDownloadData() {

        downloadStarted = false;
        downloadManager = null;
        downloadReference = -1;
        cameraIp = null;
        downloadCount = 0;
        downloadCountCompleted = 0;
        downloadBits = 0;
        downloadBitsCompleted = 0;
        downloadIndex = -1;
        downloadBitsAtIndex = 0;
        downloadBitsCompletedAtIndex = 0;

        if ( wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }

        if ( wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if ( medias == null) {
            medias = new ArrayList<SenaCameraMediaForService>();
        } else {
            Log.e("cjy","Medias Clear 3");
            medias.clear();
        }


    }

    /**
     * Rebuilds the list from keys made of a base resource string plus the item index, the same
     * scheme savePreferences writes. A missing count defaults to -1, so nothing is added when no
     * list was saved.
     */
    public void readPreferences() {

        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.service_preference), Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt(getResources().getString(R.string.service_download_media_media_count),-1);
        this.cameraIp = sharedPreferences.getString(getResources().getString(R.string.service_download_media_camera_ip),null);
        this.downloadCount = sharedPreferences.getInt(getResources().getString(R.string.service_download_media_download_count),0);
        this.downloadBits = sharedPreferences.getLong(getResources().getString(R.string.service_download_media_download_bits),0);

        for (int i = 0; i < count; i++) {
            SenaCameraMediaForService media = new SenaCameraMediaForService();
            media.name = sharedPreferences.getString(getResources().getString(R.string.service_download_media_name)+i,null);
            // A missing format entry falls back to the value 2 passed to Format.getFormat.
            media.format = SenaCameraMedia.Format.getFormat(sharedPreferences.getInt(getResources().getString(R.string.service_download_media_format)+i, 2));
            media.size = sharedPreferences.getLong(getResources().getString(R.string.service_download_media_size)+i, 0);
            media.runningTime = sharedPreferences.getFloat(getResources().getString(R.string.service_download_media_running_time)+i, 0);
            media.url = sharedPreferences.getString(getResources().getString(R.string.service_download_media_url)+i,null);
            media.downloadStatus = sharedPreferences.getInt(getResources().getString(R.string.service_download_media_download_status)+i,0);
            medias.add(media);
        }

    }

    /**
     * clear() first drops every key in this preference file, so entries from an earlier, longer
     * list do not remain under higher indices. commit() writes before returning, which matters
     * when this runs from onDestroy. Any exception is swallowed.
     */
    public void savePreferences() {

        try {
            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.service_preference), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.putInt(getResources().getString(R.string.service_download_media_media_count), medias.size());
            editor.putString(getResources().getString(R.string.service_download_media_camera_ip), this.cameraIp);
            editor.putInt(getResources().getString(R.string.service_download_media_download_count), this.downloadCount);
            editor.putLong(getResources().getString(R.string.service_download_media_download_bits), this.downloadBits);

            for (int i = 0; i < medias.size(); i++) {
                SenaCameraMediaForService media = medias.get(i);
                editor.putString(getResources().getString(R.string.service_download_media_name) + i, media.name);
                editor.putInt(getResources().getString(R.string.service_download_media_format) + i, SenaCameraMedia.Format.getValue(media.format));
                editor.putLong(getResources().getString(R.string.service_download_media_size) + i, media.size);
                editor.putString(getResources().getString(R.string.service_download_media_url) + i, media.url);
                editor.putInt(getResources().getString(R.string.service_download_media_download_status) + i, media.downloadStatus);
            }
            editor.commit();
        } catch ( Exception e) {
        }

    }

    /**
     * Only acts when downloadIndex points into the list and that item is still INCOMPLETED,
     * meaning it was interrupted before the thread marked it COMPLETED.
     */
    public void checkDeleteLastDownloadFile() {

        if ( downloadIndex > -1 && downloadIndex < medias.size()) {
            SenaCameraMediaForService media = medias.get(downloadIndex);
            if ( media.downloadStatus == SenaCameraMediaForService.DOWNLOAD_STATUS_INCOMPLETED) {
                // Keeps the text after the last separator, e.g. "/DCIM/A.MOV" gives "A.MOV".
                String mediaName = media.name.substring(media.name.lastIndexOf(File.separator)+1);
                File f = null;
                // Fills the shared static directory path on first use, the same fallback the
                // thread uses before writing.
                if (MainActivity.directoryStoredMedia== null)
                    MainActivity.directoryStoredMedia =Environment.getExternalStorageDirectory().getPath()+File.separator+getResources().getString(R.string.app_folder_name);

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if ( media.format == SenaCameraMedia.Format.mov || media.format == SenaCameraMedia.Format.avi || media.format == SenaCameraMedia.Format.mp4) {
                        f = new File(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString(),mediaName );
                    }
                    else if ( media.format == SenaCameraMedia.Format.jpeg) {
                        f = new File(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString(),mediaName );
                    }
                } else {
                    f =  new File(MainActivity.getDirectoryStoredMedia(), mediaName);
                }

                // Data is reset only when a file was actually found and deleted.
                if ( f != null && f.exists()) {
                    f.delete();
                    initializeDownloadData();
                }
            }
        }



    }

    /**
     * Overload that wraps an action in an otherwise empty intent; the inner call resolves to
     * Context.sendBroadcast(Intent), so it does not recurse.
     */
    public void sendBroadcast(String action) {

        Intent intent = new Intent();
        intent.setAction(action);
        this.sendBroadcast(intent);

    }

    /**
     * Releases the wake lock, then the Wi-Fi lock; nulling them lets the next run acquire new
     * ones.
     */
    public void completeDownload() {
        if ( wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        if ( wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }
    }

    /**
     * Builds the progress text for the item at downloadIndex and broadcasts it with the overall
     * percentage; it does nothing when no item is current.
     */
    public void displayDownloadStatus() {

        ArrayList<String> dList = new ArrayList<>();
        if ( downloadIndex > -1 && downloadIndex < medias.size()) {
            SenaCameraMediaForService media = medias.get(downloadIndex);
            String mName = media.name.substring(media.name.lastIndexOf(File.separator)+1);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadReference);
            float rCompleted = 0;
            if ( downloadBits != 0) {
                // Overall percentage counts finished items plus the current item's bytes, e.g. 400
                // finished and 100 current of 1000 gives 50.00%; a zero total leaves 0.
                rCompleted = (downloadBitsCompleted + downloadBitsCompletedAtIndex) * 100f / downloadBits;
            }

            StringBuffer s = new StringBuffer();
            s.append( getResources().getString(R.string.progress_bar_description_downloading_media) + String.format(" %.2f%%",rCompleted));
            s.append( "\n" + mName + " ..." + String.format(" %.2f%%", downloadBitsAtIndex != 0 ? downloadBitsCompletedAtIndex * 100f / downloadBitsAtIndex : 0f));
            // Collects the names of earlier items whose status is above NONE, that is EXISTED,
            // INCOMPLETED or COMPLETED.
            for( int i = 0; i < downloadIndex; i++) {
                SenaCameraMediaForService mM = medias.get(i);
                if ( mM.downloadStatus > SenaCameraMediaForService.DOWNLOAD_STATUS_NONE)
                    dList.add( "\n" + mM.name.substring(mM.name.lastIndexOf(File.separator)+1));
            }

            if ( dList.size() > 0) {
                // The format receives the completed count, then the expected count.
                s.append(String.format(getResources().getString(R.string.progress_bar_description_downloaded_format), downloadCountCompleted, downloadCount));
            }

            // Appends at most the last three collected names, newest first; with five names j runs
            // 4, 3, 2, and the "..." below marks the rest.
            for( int i = 0; i < 3; i++) {
                int j = dList.size() - 1 - i;
                if ( j < 0) {
                    break;
                }
                s.append( dList.get(j));
            }

            if ( dList.size() > 3) {
                s.append( "\n...");
            }

            Intent intent = new Intent();
            intent.setAction(BROADCAST_ACTION_DOWNLOAD_DOWNLOADING);
            intent.putExtra(getResources().getString(R.string.broadcast_download_message),s.toString());
            // The cast truncates, so 49.99 is sent as 49.
            intent.putExtra(getResources().getString(R.string.broadcast_download_download_rate),(int)rCompleted);
            this.sendBroadcast(intent);
        }

    }

    @Override
    public void onCreate() { super.onCreate();  }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start command while the download thread runs leaves its list, counters and locks as
        // they are.
        if ( threadDownload != null) {
            return START_STICKY;
        }

        // Starts from an empty list and zeroed counters before filling them from the intent or
        // from preferences.
        initializeDownloadData();

        try {
            // A missing count defaults to -1, which adds no items. A null intent, as a sticky
            // restart delivers, throws here and sends control to readPreferences.
            int count = intent.getIntExtra(getResources().getString(R.string.service_download_media_media_count),-1);
            cameraIp = intent.getStringExtra(getResources().getString(R.string.service_download_media_camera_ip));
            downloadCount = intent.getIntExtra(getResources().getString(R.string.service_download_media_download_count),0);
            downloadBits = intent.getLongExtra(getResources().getString(R.string.service_download_media_download_bits),0);

            for (int i = 0; i < count; i++) {
                SenaCameraMediaForService media = new SenaCameraMediaForService();
                media.name = intent.getStringExtra(getResources().getString(R.string.service_download_media_name)+i);
                media.format = SenaCameraMedia.Format.getFormat(intent.getIntExtra(getResources().getString(R.string.service_download_media_format)+i, 2));
                media.size = intent.getLongExtra(getResources().getString(R.string.service_download_media_size)+i, 0);
                media.url = intent.getStringExtra(getResources().getString(R.string.service_download_media_url)+i);
                media.downloadStatus = intent.getIntExtra(getResources().getString(R.string.service_download_media_download_status)+i,0);
                medias.add(media);
            }
            // Persists the list so a restart with a null intent can restore it.
            savePreferences();

        } catch ( Exception e) {
            // Restores the list, camera host and totals last saved, including the statuses of
            // items already finished.
            readPreferences();
        }

        startThreadDownload();
        // START_STICKY asks the system to recreate the service after it is killed; the resulting
        // null intent takes the readPreferences path above.
        return START_STICKY;

    }

    /**
     * Stops the thread first, then saves the statuses, then looks for the interrupted item's file,
     * while downloadIndex still names it.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopThreadDownload();
        savePreferences();
        checkDeleteLastDownloadFile();
    }

    @Override
    public void onDestroy() {
        stopThreadDownload();
        savePreferences();
        checkDeleteLastDownloadFile();
    }

    /**
     * Runs the download loop. onThread is cleared by stopThread to cancel and onFail is set on an
     * error; either one ends the loop and chooses the final broadcast.
     */
    private class ThreadDownload extends Thread {

        boolean onThread = true;
        boolean onFail = false;

        @Override
        public void run() {

            HttpURLConnection connection = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            File file = null;
            ParcelFileDescriptor fd = null;
            ContentValues cv = null;
            ContentResolver cr = null;
            Uri mU = null;
            Uri mediaURI = null;


            FileOutputStream out = null;

            downloadStarted = true;

            if ( wifiLock == null) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"DownloadMedia:");
                wifiLock.acquire();
            }

            if ( wakeLock == null) {
                PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"DownloadMedia:");
                wakeLock.acquire();
            }

            // One 1024-byte buffer is reused for every item.
            byte[] data = new byte[1024];
            int count;
            // The loop stops on cancel, on failure, when the completed count reaches
            // downloadCount, or at the end of the list; items with status NONE match no branch and
            // are skipped.
            for (int i = 0; onThread && !onFail && downloadCount > downloadCountCompleted && i < medias.size(); i++) {

                SenaCameraMediaForService media = medias.get(i);

                int status = media.downloadStatus;

                // on Android Q and later an existing info file marks an interrupted download as completed
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Builds the info file path from the media name with its last extension
                    // replaced, e.g. "A.MOV" becomes "A" plus the info extension, under the app's
                    // external files folder.
                    String mName = media.name.substring(media.name.lastIndexOf(File.separator)+1);
                    File f = new File(getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + mName.substring(0,mName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension));
                    if ( status == SenaCameraMediaForService.DOWNLOAD_STATUS_INCOMPLETED && f.exists()) {
                        status = SenaCameraMediaForService.DOWNLOAD_STATUS_COMPLETED;
                    }
                }

                // EXISTED counts as done but adds no bytes, while COMPLETED also adds the item's
                // size to the finished bytes.
                if ( status == SenaCameraMediaForService.DOWNLOAD_STATUS_EXISTED) {
                    downloadCountCompleted++;
                } else if ( status == SenaCameraMediaForService.DOWNLOAD_STATUS_COMPLETED) {
                    downloadCountCompleted++;
                    downloadBitsCompleted += media.size;
                } else if ( status == SenaCameraMediaForService.DOWNLOAD_STATUS_INCOMPLETED) {
                    downloadIndex = i;
                    downloadBitsAtIndex = media.size;
                    downloadBitsCompletedAtIndex = 0;
                    // targets of the previous media must not be removed when this one fails
                    file = null;
                    fd = null;
                    cv = null;
                    mediaURI = null;
                    try {
                        // Items without a url are fetched from the camera host plus the media
                        // name.
                        if (media.url == null)
                            connection = (HttpURLConnection) new URL("http://" + cameraIp + media.name).openConnection();
                        else
                            connection = (HttpURLConnection) new URL(media.url).openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(CameraCommand.URL_CONNECTION_CONNECT_TIMEOUT);
                        connection.setReadTimeout(CameraCommand.URL_CONNECTION_READ_TIMEOUT);
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        // Asks for the unencoded body, so the bytes read are the bytes stored.
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        connection.connect();
                        bis = new BufferedInputStream(connection.getInputStream());

                        boolean received = false;
                        try {
                            int checkCount = 0;
                            String mName = media.name.substring(media.name.lastIndexOf(File.separator)+1);
                            // Before Q the item is written as a plain file; from Q on a MediaStore
                            // row is inserted with IS_PENDING 1 and written through its file
                            // descriptor until the flag is cleared below.
                            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                if ( MainActivity.directoryStoredMedia== null)
                                    MainActivity.directoryStoredMedia =Environment.getExternalStorageDirectory().getPath()+File.separator+getResources().getString(R.string.app_folder_name);
                                file = new File(MainActivity.getDirectoryStoredMedia(), mName);
                                file.createNewFile();
                                out = new FileOutputStream(file);
                            } else {
                                cv = new ContentValues();
                                cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
                                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, mName);
                                cr = getContentResolver();
                                // Video formats go to the video collection and jpeg goes to the
                                // images collection.
                                if ( media.format == SenaCameraMedia.Format.mov || media.format == SenaCameraMedia.Format.avi || media.format == SenaCameraMedia.Format.mp4) {
                                    mU = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                }
                                else if ( media.format == SenaCameraMedia.Format.jpeg) {
                                    mU = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                }
                                mediaURI = cr.insert(mU, cv);
                                fd = cr.openFileDescriptor(mediaURI, "w", null);
                                out = new FileOutputStream(fd.getFileDescriptor());
                            }

                            bos = new BufferedOutputStream(out);

                            // Progress is broadcast every 250 chunks, that is after at most
                            // 256,000 bytes.
                            while ((count = bis.read(data, 0, 1024)) != -1) {
                                checkCount++;
                                bos.write(data, 0, count);
                                downloadBitsCompletedAtIndex = downloadBitsCompletedAtIndex + count;
                                if ( checkCount % 250 == 0) {
                                    displayDownloadStatus();
                                    checkCount = 0;
                                }
                                // On cancel the streams and connection are closed and nulled, so
                                // the cleanup below skips them; received still becomes true, but
                                // onThread is false, so the partial file is removed.
                                if (!onThread) {
                                    bis.close();
                                    bis = null;
                                    bos.close();
                                    bos = null;
                                    connection.disconnect();
                                    connection = null;
                                    break;
                                }
                            }

                            if (bos != null)
                                bos.flush();
                            // Set only when the read loop ends without an exception.
                            received = true;
                        } catch (Exception e) {
                        }

                        // an error while storing or receiving the media fails the download
                        if (!received && onThread)
                            onFail = true;

                        // On success the item is broadcast and counted, and marked COMPLETED and
                        // saved, so a restart skips it.
                        if ( onThread && !onFail) {

                            Intent intent = new Intent();
                            intent.setAction(BROADCAST_ACTION_DOWNLOAD_DOWNLOADED);
                            intent.putExtra(getResources().getString(R.string.broadcast_download_downloaded_index),downloadIndex);
                            sendBroadcast(intent);

                            downloadCountCompleted++;
                            downloadBitsCompleted += downloadBitsAtIndex;
                            downloadBitsAtIndex = 0;
                            media.downloadStatus = SenaCameraMediaForService.DOWNLOAD_STATUS_COMPLETED;
                            savePreferences();
                            displayDownloadStatus();
                        }
                        else {

                            // A cancelled or failed item loses its plain file, or its MediaStore
                            // row after the descriptor is closed; cr is nulled so the pending-flag
                            // update below is skipped for the deleted row.
                            if ( file != null && file.exists()) {
                                file.delete();
                            } else if ( fd != null) {
                                fd.close();
                                cr.delete(mediaURI,null,null);
                                cr = null;
                            }
                        }

                        if (bis != null) {
                            bis.close();
                            bis = null;
                        }
                        if (bos != null) {
                            bos.close();
                            bos = null;
                        }

                        if (connection != null) {
                            connection.disconnect();
                            connection = null;
                        }

                        // Clearing IS_PENDING makes the finished MediaStore item visible to other
                        // apps.
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if ( fd != null ) {
                                fd.close();
                            }
                            if ( cv != null) {
                                cv.clear();
                                cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
                                if ( cr != null) {
                                    cr.update(mediaURI, cv, null, null);
                                }
                            }
                        }

                        // Ends the download after a cancel or a failure, so no later item is
                        // tried.
                        if (!onThread || onFail)
                            break;

                    } catch (IOException e) {
                        // Reached when opening or reading the connection throws, or a close in the
                        // cleanup above does; a cancel in progress is not turned into a failure.
                        e.printStackTrace();
                        if (onThread)
                            onFail = true;

                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        try {
                            if (bis != null) {
                                bis.close();
                                bis = null;
                            }
                            if (bos != null) {
                                bos.close();
                                bos = null;
                            }
                        } catch (Exception de) {
                        }
                        if (connection != null) {
                            connection.disconnect();
                            connection = null;
                        }
                        if (!onThread || onFail)
                            break;
                    }

                }
            }

            // Cancellation is checked before failure, so a cancelled run reports CANCELLED even if
            // onFail was set. Reaching the end of the list without cancel or failure reports
            // COMPLETED, even when fewer than downloadCount items finished.
            if ( onThread && !onFail)  {
                completeDownload();
                sendBroadcast(BROADCAST_ACTION_DOWNLOAD_COMPLETED);
            } else if ( !onThread)  {
                completeDownload();
                sendBroadcast(BROADCAST_ACTION_DOWNLOAD_CANCELLED);
            } else {
                completeDownload();
                sendBroadcast(BROADCAST_ACTION_DOWNLOAD_FAILED);
            }

            // The reset empties the list. When stopSelf then leads to onDestroy, savePreferences
            // stores that empty list with a count of 0.
            initializeDownloadData();

            downloadStarted = false;
            threadDownload = null;
            stopSelf();

        }

        public void stopThread() {

            // Read by the loop conditions and after each chunk.
            onThread = false;

        }

    }

    /**
     * Adds a download status to each media item. NONE is skipped by the loop, EXISTED counts as
     * done without bytes, INCOMPLETED is to be downloaded, and COMPLETED is done and adds its
     * size.
     */
    private class SenaCameraMediaForService extends  SenaCameraMedia {

        final static int DOWNLOAD_STATUS_NONE = 0;
        final static int DOWNLOAD_STATUS_EXISTED = 1;
        final static int DOWNLOAD_STATUS_INCOMPLETED = 2;
        final static int DOWNLOAD_STATUS_COMPLETED = 3;

        int downloadStatus;

        /**
         * Calls initialize, whose override resets the superclass fields and then sets the status
         * to NONE.
         */
        public SenaCameraMediaForService() {
            super();
            initialize();
        }

        @Override
        public void initialize() {
            super.initialize();
            downloadStatus = DOWNLOAD_STATUS_NONE;
        }

    }

}
