package com.cyteno.senacamera;
import android.app.ActionBar;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.service.ServiceDownload;
import java.io.File;
import java.io.OutputStream;

public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks{
    public int orientation;
    public String wifiSSID;
    public int modePrevious;
    public int mode;

    public SenaCameraData data;
    public CameraSniffer cameraSniffer;

    public int statusWifi;
    public int statusCamera;
    public int statusProgressBar;
    boolean downloadCancelled;
    boolean downloadCancelPerformed;
    DownloadManager downloadManager;
    long downloadReference;
    int downloadCount;
    int downloadCountCompleted;
    long downloadBits;
    long downloadBitsCompleted;
    int downloadIndex;
    long downloadBitsAtIndex;
    long downloadBitsCompletedAtIndex;
    boolean downloadStarted;
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;
    public static String directoryStoredMedia;

    File downloadFile;
    OutputStream downloadFileOutputStream;
    ContentValues values;
    ContentResolver contentResolver;
    ParcelFileDescriptor descriptor;
    Uri item;

    public NavigationDrawerFragment navigationDrawerFragment;
    Cursor cursor;
    Handler handler;

    private ThreadDownload threadDownload;
    private ThreadTime threadTime;
    private ThreadTimeDownload threadTimeDownload;
    public boolean paused; //app's task is in background


    /**
     * Stops the clock threads and the download thread, saves state and unregisters the receiver;
     * onResume undoes each of these.
     */
    @Override
    protected void onPause() {
        if(threadTime != null) {
            threadTime.stopPlay();
            threadTime = null;
        }
        if(threadTimeDownload != null) {
            threadTimeDownload.stopPlay();
            threadTimeDownload = null;
        }

        if(threadDownload != null) {
            stopThreadDownload();
            // Marks the download as interrupted so onResume restarts it through
            // startThreadDownload.
            downloadStarted = true;
        }

        if(data.getCameraType() != 0) {
            data.getCameraType();
        }

        stopThreadBitmap();

        paused = true;
        // Compared with the SSID seen on resume; a different or unknown network is treated as a
        // lost camera connection.
        wifiSSID = getWifiSSID(); //record current wi-fi network name

        savePreferences();

        // Nulled after unregistering so onResume builds and registers a fresh receiver. Without
        // the null, onResume would skip registration and no broadcasts would arrive.
        if(broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // On Android Q and later, the first MediaStore image whose display name contains
            // "AmbaPreview" is deleted on every resume. Any failure here is swallowed, so the
            // resume always continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                String filePath = null;
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE
                };

                Cursor cursor = getContext().getContentResolver().query(
                        uri,
                        projection,
                        null,
                        null,
                        null
                );

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // A failure reading one row is printed and skipped; the loop goes on to
                        // the next row.
                        try {
                            // The URI is built before the name test, so after the break it holds
                            // the matching row. For _ID 42 it is the images content URI followed
                            // by "/42".
                            filePath = uri.toString() + "/" + cursor.getString(0);
                            if(cursor.getString(1).contains("AmbaPreview")) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }

                // throws when no preview entry was found, so nothing is deleted then
                cursor.getString(0);

                getContentResolver().delete(
                        Uri.parse(filePath),
                        null,
                        null
                );
            }
        } catch (Exception e) {

        }

        // One receiver serves all nine actions registered below, so the single unregisterReceiver
        // in onPause removes them all.
        if(broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("BroadcastActionDownloadDownloading")) {
                        String message = intent.getStringExtra(getResources().getString(R.string.broadcast_download_message));
                        int downloadRate = intent.getIntExtra(getResources().getString(R.string.broadcast_download_download_rate), 0);
                        showProgressBarWithButtonOption(2, message.toString(), 1, downloadRate);
                    } else if (intent.getAction().equals("BroadcastActionDownloadDownloaded")) {
                        // The index defaults to -1 when the extra is missing. Only indexes inside
                        // data.medias are used.
                        int mediaIndex = intent.getIntExtra(getResources().getString(R.string.broadcast_download_downloaded_index), -1);
                        if (mediaIndex > -1 && mediaIndex < data.medias.size()) {
                            SenaCameraMedia media = data.medias.get(mediaIndex);
                            if (directoryStoredMedia != null) {
                                String fileName;
                                // Name order: ambarellaFileName if non-empty, else name as is when
                                // url is set, else the last path segment of name. For example
                                // "/DCIM/A001.MP4" gives "A001.MP4".
                                if (media.ambarellaFileName != null && media.ambarellaFileName.length() > 0) {
                                    fileName = media.ambarellaFileName;
                                } else if (media.url != null) {
                                    fileName = media.name;
                                } else {
                                    fileName = media.name.substring(media.name.lastIndexOf(File.separator) + 1);
                                }

                                String filePath = "";

                                // fileName must contain a '.', because the text after the last dot
                                // is replaced by the info extension. Q and later write under the
                                // app-specific external files directory; older versions write
                                // under directoryStoredMedia.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    filePath = MainActivity.getContext().getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);
                                } else {
                                    filePath = directoryStoredMedia + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);
                                }

                                String typeData = Integer.toString(media.type);
                                String runningTimeData = Float.toString(media.runningTime);
                                String encodedBitmap = ServiceDownload.bitMapToString(media.bitmap);

                                FragmentMedia.writeTypeRunningTimeBitmap(filePath, typeData, media.time, runningTimeData, encodedBitmap);
                            }
                        }
                    } else if (intent.getAction().equals("BroadcastActionDownloadCompleted")) {
                        // 1004, 1005 and 1006 tell completeDownload whether the download
                        // completed, was cancelled or failed.
                        completeDownload(1004);
                    } else if (intent.getAction().equals("BroadcastActionDownloadCancelled")) {
                        completeDownload(1005);
                    } else if (intent.getAction().equals("BroadcastActionDownloadFailed")) {
                        completeDownload(1006);
                    } else if (intent.getAction().equals("BSAResponseStatusConnected")) {
                        ambaStartSession(4000);
                    } else if (intent.getAction().equals("BSAResponseStatusDisconnected")) {
                        // A disconnect resets the status to not connected and returns to the
                        // dashboard (position 1).
                        initializeAsCameraNotConnected();
                        hideProgressBar();
                        navigationDrawerFragment.selectItem(1);
                    } else if (intent.getAction().equals("BSAResponseCommand")) {
                        String response = intent.getStringExtra(getResources().getString(R.string.broadcast_ambarella_response_command));
                        applyAmbarellaResponse(response);
                    } else if (intent.getAction().equals("BSAResponseData")) {
                    }
                }
            };

            registerAppReceiver(new IntentFilter("BroadcastActionDownloadDownloading"));
            registerAppReceiver(new IntentFilter("BroadcastActionDownloadDownloaded"));
            registerAppReceiver(new IntentFilter("BroadcastActionDownloadCompleted"));
            registerAppReceiver(new IntentFilter("BroadcastActionDownloadCancelled"));
            registerAppReceiver(new IntentFilter("BroadcastActionDownloadFailed"));
            registerAppReceiver(new IntentFilter("BSAResponseStatusConnected"));
            registerAppReceiver(new IntentFilter("BSAResponseStatusDisconnected"));
            registerAppReceiver(new IntentFilter("BSAResponseCommand"));
            registerAppReceiver(new IntentFilter("BSAResponseData"));
        }

        readPreferences();

        // Coming back from the background: on the dashboard without Wi-Fi the intro is shown. With
        // Wi-Fi, a changed or unknown SSID drops the camera state. Both paths return before the
        // timer and the download restart below.
        if(paused) { //app's task was in background
            paused = false;

            if(statusWifi == 0 && mode == 1) {
                navigationDrawerFragment.selectItem(0);
                return;
            }
            if(statusWifi == 1) {
                String currentWifiSSID = getWifiSSID();
                if(currentWifiSSID == null || wifiSSID == null || !currentWifiSSID.equals(wifiSSID)) {
                    initializeAsCameraNotConnected();
                    navigationDrawerFragment.selectItem(1);
                    return;
                }
            }
        }

        // The clock thread runs only while both Wi-Fi and camera status are 1.
        if(threadTime == null) {
            if(statusWifi == 1 && statusCamera == 1) {
                threadTime = new ThreadTime();
                threadTime.start();
            }
        }

        if(downloadStarted) {
            startThreadDownload();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position, int oldPosition) {
        if(data.getCameraType() == 0) {
            // The sniffer is started at most once, and only for camera type 0 with Wi-Fi status 1.
            if(statusWifi == 1 && cameraSniffer == null) {
                cameraSniffer = new CameraSniffer();
                cameraSniffer.setActivity(MainActivity.this);
                cameraSniffer.start();
            }
        } else {
            data.getCameraType();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // modePrevious is left alone when the same position is reselected, when entering 16, and
        // when returning to 11 from 16. Back from media then still leads to the screen before
        // media: for 1 -> 11 -> 16 -> 11, modePrevious stays 1.
        if(mode != position && position != 16) {
            if(position == 11) {
                if(oldPosition != 16) {
                    modePrevious = mode;
                }
            } else {
                modePrevious = mode;
            }
        }

        // This runs on every selection and uses the modePrevious just updated above, not only on
        // the step that leaves mode 2 or 11. The cache is filled from 11 only while it is empty.
        if(modePrevious == 2) {
            data.copyMediasCachedToMedias();
        } else if(modePrevious == 11) {
            if(data.mediasCached.size() == 0) {
                data.copyMediasToMediasCached();
            }
        }

        // mode is set only after modePrevious is final, because the switch below reads both.
        mode = position;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setDrawerLock(true);
        }

        Fragment fragment;
        // Portrait by default; only live preview (10) and the RTSP player (16) follow the sensor.
        int orientationRequest = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // 0: no animation, 1: slide up, 2: slide down, 3: enter from left, 4: enter from right
        int transition = 0;
        switch (mode) {
            case 0:
                fragment = FragmentIntro.newInstance();
                break;
            case 1:
                if (statusWifi == 1) {
                    fragment = FragmentDashboard.newInstance();
                } else {
                    fragment = FragmentDashboardNotConnected.newInstance();
                }
                if (modePrevious == 12) {
                    transition = 3;
                }
                break;
            case 2:
                fragment = FragmentMedia.newInstance();
                ((FragmentMedia) fragment).initialize(true);
                data.initializeMedias(false);

                if (modePrevious == 11) {
                    ((FragmentMedia) fragment).onResume();
                }
                break;
            case 3:
                // The connect-camera screens reuse their static instance when one exists, so their
                // state survives navigation.
                if (FragmentConnectCamera.fragment == null) {
                    fragment = FragmentConnectCamera.newInstance();
                } else {
                    fragment = FragmentConnectCamera.fragment;
                }
                if (modePrevious != 1 && modePrevious != 12) {
                    transition = 3;
                } else {
                    transition = 4;
                }
                break;
            case 4:
                if (FragmentConnectCamera2.fragment == null) {
                    fragment = FragmentConnectCamera2.newInstance();
                } else {
                    fragment = FragmentConnectCamera2.fragment;
                }
                if (modePrevious == 3) {
                    transition = 4;
                } else {
                    transition = 3;
                }
                break;
            case 5:
                if (FragmentConnectCamera3.fragment == null) {
                    fragment = FragmentConnectCamera3.newInstance();
                } else {
                    fragment = FragmentConnectCamera3.fragment;
                }
                if (modePrevious == 4) {
                    transition = 4;
                }
                break;
            case 6:
                fragment = FragmentVersion.newInstance();
                break;
            case 7:
                // Settings opened from live preview get true and no animation; from anywhere else
                // they slide in from the left.
                if (modePrevious == 10) {
                    fragment = FragmentSettings.newInstance(true);
                } else {
                    fragment = FragmentSettings.newInstance(false);
                    transition = 3;
                }
                break;
            case 8:
                fragment = FragmentWifiSettings.newInstance();
                if (modePrevious == 7) {
                    transition = 4;
                } else {
                    transition = 3;
                }
                break;
            case 9:
                fragment = FragmentSettingItems.newInstance();
                transition = 4;
                break;
            case 10:
                orientationRequest = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                fragment = FragmentLivePreview.newInstance();
                break;
            case 11:
                fragment = FragmentMedia.newInstance();
                ((FragmentMedia) fragment).initialize(false);
                data.initializeMedias(true);

                if (modePrevious == 1) {
                    transition = 1;
                } else if (modePrevious == 2) {
                    ((FragmentMedia) fragment).onResume();
                }
                break;
            case 12:
                fragment = FragmentSelectCamera.newInstance();
                if (modePrevious == 1) {
                    transition = 4;
                } else {
                    transition = 3;
                }
                break;
            case 13:
                fragment = FragmentVersion.newInstance();
                transition = 4;
                break;
            case 14:
            case 17:
                fragment = FragmentPrivacyPolicy.newInstance();
                transition = 4;
                break;
            case 15:
                fragment = FragmentGuideConnect.newInstance(data.cameraIndexSelected);
                // commit() runs asynchronously, so the adapter reset is delayed 100 ms. It is
                // skipped if no guide fragment is set by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(FragmentGuideConnect.fragment != null) {
                            FragmentGuideConnect.fragment.resetAdapter(data.cameraIndexSelected);
                        }
                    }
                }, 100);
                if (modePrevious != 1 && modePrevious != 12) {
                    transition = 3;
                } else {
                    transition = 4;
                }
                break;
            case 16:
                orientationRequest = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                fragment = FragmentRtspMediaPlayer.newInstance();
                break;
            default:
                fragment = FragmentIntro.newInstance();
                break;
        }

        setRequestedOrientation(orientationRequest);

        // commit() throws IllegalStateException after the state is saved. Such failures are
        // swallowed, and mode already holds the new position while the old fragment stays shown.
        try {
            if (transition == 1) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.bottom_enter, R.anim.top_exit, R.anim.top_enter, R.anim.bottom_exit).replace(R.id.container, fragment).commit();
            } else if (transition == 2) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.top_enter, R.anim.bottom_exit, R.anim.bottom_enter, R.anim.top_exit).replace(R.id.container, fragment).commit();
            } else if (transition == 4) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.right_enter, R.anim.left_exit, R.anim.left_enter, R.anim.right_exit).replace(R.id.container, fragment).commit();
            } else if (transition == 3) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_exit, R.anim.right_enter, R.anim.left_exit).replace(R.id.container, fragment).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Ticks once per second. stopPlay does not interrupt the sleep, so the loop can run up to one
     * more tick after it.
     */
    private class ThreadTime extends Thread {
        boolean onPlaying;

        public ThreadTime() {
            onPlaying = true;
        }

        @Override
        public void run() {
            while (onPlaying) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(cameraTime == null) {
                    continue;
                } else {
                    sendMessageOfThreadTime();
                }
            }
        }

        public void stopPlay() {
            onPlaying = false;
        }
    }

    /**
     * Ticks once per second, but sends only while a download thread exists and reports itself
     * running.
     */
    private class ThreadTimeDownload extends Thread {
        boolean onPlaying;

        public ThreadTimeDownload() {
            onPlaying = true;
        }

        @Override
        public void run() {
            while (onPlaying) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(threadDownload != null && threadDownload.onThread) {
                    sendMessageOfThreadTimeDownload();
                }
            }
        }

        public void stopPlay() {
            onPlaying = false;
        }
    }

    BroadcastReceiver broadcastReceiver;

    // value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;

    /**
     * API 33 added the flag overload. Passing the not-exported flag keeps broadcasts from other
     * apps away from these app-internal actions.
     */
    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, filter, RECEIVER_FLAG_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.hide();
    }

    /**
     * Progress bar state 2 is the download progress shown by the receiver; back presses and other
     * actions are ignored while it is up.
     */
    public boolean actionEnabled() {
        if(statusProgressBar == 2) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        if(!actionEnabled()) {
            return;
        }

        if(navigationDrawerFragment.isDrawerOpen()) {
            return;
        }

        if(mode == 0) {
            //do nothing
            return;
        } else if(mode == 1) {
            if(statusWifi == 1) {
                initializeAsCameraNotConnected();
                navigationDrawerFragment.selectItem(1);
                return;
            }
        } else if(mode == 2 || mode == 6) {
            navigationDrawerFragment.selectItem(modePrevious);
            return;
        } else if(mode == 10) {
            navigationDrawerFragment.selectItem(1);
            return;
        } else if(mode == 7) {
            navigationDrawerFragment.selectItem(10);
            return;
        } else if(mode == 8) {
            navigationDrawerFragment.selectItem(7);
            return;
        } else if(mode == 9) {
            navigationDrawerFragment.selectItem(modePrevious);
            return;
        } else if(mode == 12) {
            navigationDrawerFragment.selectItem(1);
            return;
        } else if(mode == 15) {
            FragmentGuideConnect fragmentGuideConnect = FragmentGuideConnect.newInstance(data.cameraIndexSelected);
            int index = fragmentGuideConnect.viewPager.getCurrentItem();

            // For cameraIndexSelected 0, 1, 4 and 8, only pages 0 and 1 are handled. Other cameras
            // go back one page, and any page past 1 returns to page 1. From page 0 every camera
            // returns to camera selection (12).
            if (data.cameraIndexSelected != 1 && data.cameraIndexSelected != 0
                    && data.cameraIndexSelected != 8 && data.cameraIndexSelected != 4) {
                if (index == 0) {
                    navigationDrawerFragment.selectItem(12);
                } else if (index == 1) {
                    fragmentGuideConnect.viewPager.setCurrentItem(0, true);
                } else {
                    fragmentGuideConnect.viewPager.setCurrentItem(1, true);
                }
            } else {
                if (index == 0) {
                    navigationDrawerFragment.selectItem(12);
                } else if (index == 1) {
                    fragmentGuideConnect.viewPager.setCurrentItem(0, true);
                }
            }
            return;
        } else if(mode == 3) {
            navigationDrawerFragment.selectItem(12);
            return;
        } else if(mode == 4) {
            navigationDrawerFragment.selectItem(3);
        } else if(mode == 5) {
            navigationDrawerFragment.selectItem(4);
        } else if(mode == 11) {
            // When the media fragment is in mode 1, back leaves to live preview or the dashboard,
            // depending on where media was opened from. Otherwise back only switches the
            // fragment's mode.
            if (FragmentMedia.newInstance().mode == 1) {
                if (modePrevious == 10) {
                    navigationDrawerFragment.selectItem(10);
                } else {
                    navigationDrawerFragment.selectItem(1);
                }
            } else {
                FragmentMedia.newInstance().changeMode();
            }
            return;
        } else if(mode == 16) {
            navigationDrawerFragment.selectItem(11);
            return;
        } else if(mode == 13 || mode == 14 || mode == 17) {
            navigationDrawerFragment.selectItem(6);
            return;
        }

        // Reached when no branch above returned.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the sniffer and the camera session and threads, then clears keep-screen-on.
        super.onDestroy();

        if(cameraSniffer != null) {
            try {
                // finalize() declares Throwable, so Throwable is caught.
                cameraSniffer.finalize();
            } catch (Throwable e) {
                //do nothing
            }
            cameraSniffer = null;
        }

        ambaStopSession();
        stopThreadAmbarellaData();
        stopThreadAmbarellaCommand();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 2 means landscape and 1 portrait; other orientations leave the field unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = 2;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        }

        // Only the two sensor-oriented screens hold video viewers, which are restarted to match
        // the new orientation.
        if(mode == 10) {
            FragmentLivePreview.newInstance().restartVideoViewer();
            FragmentLivePreview.newInstance().updateFragment();
        } else if(mode == 16) {
            FragmentRtspMediaPlayer.newInstance().restartVideoViewer();
            FragmentRtspMediaPlayer.newInstance().updateFragment();
        }
    }

    /**
     * Returns all download state to idle: -1 for reference and index means none. The stream is
     * closed first so a pending MediaStore item is published before its references are dropped.
     */
    public void initializeDownloadData() {
        closeDownloadFileOutputStream();

        downloadFile = null;

        downloadCancelled = false;
        downloadCancelPerformed = false;
        downloadManager = null;
        downloadReference = -1;
        downloadCount = 0;
        downloadCountCompleted = 0;

        downloadBits = 0;
        downloadBitsCompleted = 0;
        downloadIndex = -1;

        downloadBitsAtIndex = 0;
        downloadBitsCompletedAtIndex = 0;

        // Each lock is released once and then nulled, so a second call does not release it again.
        if(wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }

        if(wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Does nothing unless a stream is open. On Q and later, after closing, IS_PENDING is set back
     * to 0 so the MediaStore item becomes visible to other apps. An exception skips the remaining
     * steps, but the fields are still cleared.
     */
    public void closeDownloadFileOutputStream() {
        if(downloadFileOutputStream != null) {
            try {
                downloadFileOutputStream.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (descriptor != null) {
                        descriptor.close();
                    }

                    if (values != null) {
                        // Cleared so the update writes only IS_PENDING.
                        values.clear();
                        values.put(MediaStore.Video.Media.IS_PENDING, 0);
                        contentResolver.update(item, values, null, null);
                    }
                }
            } catch (Exception e) {
                //do nothing
            }
            downloadFileOutputStream = null;
            values = null;
            contentResolver = null;
        }
    }
}
