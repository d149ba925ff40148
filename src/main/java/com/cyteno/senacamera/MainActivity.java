package com.cyteno.senacamera;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraData;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends FragmentActivity
    implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
    // Build Configuration
    public static final int BUILD_CONFIG_SENA_CAMERA = 100;
    public static final int BUILD_CONFIG_SENA_CEMERA_ZH = 200;

    // Constants - Animation
    public static final int ANIM_NONE = 0;
    /**
     * Animation ids are consecutive offsets from ANIM_NONE, 1 through 4.
     */
    public static final int ANIM_FLOAT = ANIM_NONE + 1;
    public static final int ANIM_DROP = ANIM_NONE + 2;
    public static final int ANIM_LEFT_RIGHT = ANIM_NONE + 3;
    public static final int ANIM_RIGHT_LEFT = ANIM_NONE + 4;

    public static final int MODE_NONE = -1;
    /* MainActivity extras */
    static final String KEY_PAUSED = "KeyPaused";
    static final String KEY_WIFI_SSID = "KeyWifiSSID";
    /* Permissions */
    public static final int DELETE_PERMISSION_REQUEST = 4147;
    static final String KEY_APP_LAUNCHED = "KeyAppLaunched";
    public static final int STATUS_WIFI_DISCONNECTED = 0;
    public static final int STATUS_WIFI_CONNECTED = STATUS_WIFI_DISCONNECTED + 1;
    /**
     * -1 marks an unknown camera state, kept apart from standby at 0.
     */
    public static final int STATUS_CAMERA_INVALID = -1;
    public static final int STATUS_CAMERA_STANDBY = 0;
    public static final int STATUS_CAMERA_RECORDING = 1;
    public static final int STATUS_CAMERA_TAKING_PHOTO = 2;
    public static final int PROGRESS_BAR_NONE = 0;
    public static final int PROGRESS_BAR_ACTION_ENABLED = PROGRESS_BAR_NONE + 1;
    public static final int PROGRESS_BAR_ACTION_DISABLED = PROGRESS_BAR_NONE + 2;
    // Constants
    public static final int MODE_INTRO = 0;                // Intro page
    /**
     * Modes are consecutive offsets from MODE_INTRO, 0 through 17. A new mode should take offset
     * 18 to stay distinct, and MODE_NONE (-1) stays outside the range.
     */
    public static final int MODE_DASHBOARD = MODE_INTRO + 1;            // Dashboard
    public static final int MODE_STORED_MEDIA = MODE_INTRO + 2;            // Stored media
    public static final int MODE_CONNECT_CAMERA_1 = MODE_INTRO + 3;            // Connect camera - step 1
    public static final int MODE_CONNECT_CAMERA_2 = MODE_INTRO + 4;            // Connect camera - step 2
    public static final int MODE_CONNECT_CAMERA_3 = MODE_INTRO + 5;            // Connect camera - step 3
    public static final int MODE_ABOUT = MODE_INTRO + 6;            // About
    public static final int MODE_SETTINGS = MODE_INTRO + 7;            // Settings
    public static final int MODE_WIFI_SETTINGS = MODE_INTRO + 8;            // Wifi Settings
    public static final int MODE_SETTING_ITEMS = MODE_INTRO + 9;            // Settings (Items)
    public static final int MODE_LIVE_PREVIEW = MODE_INTRO + 10;           // Live Preview
    public static final int MODE_MEDIA = MODE_INTRO + 11;           // Photos/Videos
    public static final int MODE_SELECT_CAMERA = MODE_INTRO + 12;           // Select Camera
    public static final int MODE_VERSION = MODE_INTRO + 13;           // Version
    public static final int MODE_PRIVACY_POLICY = MODE_INTRO + 14;           // Privacy Policy
    public static final int MODE_GUIDE_CONNECT = MODE_INTRO + 15;           // Guide Connect
    public static final int MODE_RTSP_MEDIA_PLAYER = MODE_INTRO + 16; // RTSP Media Player
    public static final int MODE_TERMS_OF_USE = MODE_INTRO + 17;           // Terms Of Use

    /**
     * Request code for the Wi-Fi settings sub-activity. It must differ from
     * DELETE_PERMISSION_REQUEST (4147) so results can be told apart.
     */
    static final int SUBACTIVITY_WIFI_SETTING = 1001;

    public static final int HANDLER_DOWNLOAD_COMPLETE = 1004;
    public static final int HANDLER_DOWNLOAD_CANCELLED = 1005;
    public static final int HANDLER_DOWNLOAD_FAILED = 1006;

    /**
     * Static, so it is shared by all instances and outlives any single activity.
     */
    private static Context context;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static String directoryStoredMedia;
    public static boolean isAPArm64;
    public String wifiSSID;
    public int mode;                        // display mode in MainActivity
    public int orientation;
    public boolean appLaunched;
    public int modePrevious;
    public boolean paused;
    public boolean livePreviewbluetoothAdjust;
    public boolean livePreviewBluetoothWarningDisplayed;
    public boolean recoveringBluetoothConnectionFromLivePreview;
    public SenaCameraData data;
    public long timeRecording;
    public long uptimeRecording;
    public CameraSniffer cameraSniffer;
    public ArrayList<SenaAmbarellaCameraSetting> ambarellaCameraSettings;
    public int ambarellaCameraSettingIndexSelected;
    public Date cameraTime;
    public int callThreadBitmap;
    public boolean serviceAmbarellaStarted;
    public NavigationDrawerFragment navigationDrawerFragment;
    Handler handler;
    LinearLayout llProgressBarHorizontal;
    ProgressBar progressBarHorizontal;
    TextView tvProgressBar;
    Button btProgressBarCancelDownloading;
    LinearLayout llProgressBarCancelDownloading;
    boolean serviceDownloadStarted;
    RelativeLayout rlProgressBar;
    ProgressBar progressBar;
    DownloadManager downloadManager;
    long downloadReference;
    File downloadFile;
    OutputStream downloadFileOutputStream;
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    boolean downloadStarted;
    boolean downloadCancelPerformed;
    boolean downloadCancelled;
    int downloadCount;
    int downloadIndex;
    long downloadBits;
    long downloadBitsAtIndex;
    int downloadCountCompleted;
    long downloadBitsCompleted;
    long downloadBitsCompletedAtIndex;
    ContentResolver contentResolver;
    BroadcastReceiver broadcastReceiver;
    ContentValues values;
    Uri collection;
    Uri item;
    Cursor cursor;
    ParcelFileDescriptor descriptor;
    /**
     * Blank finals: each must be assigned exactly once in every constructor, or the class will not
     * compile.
     */
    private final int HANDLER_THREAD_TIME;
    private final int HANDLER_THREAD_TIME_DOWNLOAD;
    private final int HANDLER_DOWNLOAD_START;
    private final int HANDLER_THREAD_BITMAP;
    private final int HANDLER_AMBARELLA_MAKE_TOAST;
    private final int HANDLER_AMBARELLA_MOVE_TO_DASHBOARD;
    private final int HANDLER_AMBARELLA_MOVE_TO_MEDIA;
    private final int HANDLER_AMBARELLA_FRAGMENT_SETTINGS_UPDATE;
    private final int HANDLER_AMBARELLA_FRAGMENT_SETTING_ITEMS_UPDATE;
    private final int HANDLER_AMBARELLA_FRAGMENT_WIFI_SETTINGS_UPDATE;
    private final int HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_UPDATE;
    private final int HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_FINISH_RESUME;
    private final int HANDLER_AMBARELLA_FRAGMENT_MEDIA_UPDATE;
    private final int HANDLER_AMBARELLA_FRAGMENT_MEDIA_REQUEST_DELETE_MEDIA;
    private final int HANDLER_AMBARELLA_FRAGMENT_RTSP_MEDIA_PLAYER_REQUEST_DELETE_MEDIA;
    private final int HANDLER_AMBARELLA_OPEN_CHECK_FORMAT_SD_CARD;
    private final int HANDLER_AMBARELLA_OPEN_WARNING_DIALOG;
    private final int HANDLER_HIDE_PROGRESS_BAR;
    private final int HANDLER_THREAD_AMBARELLA_RESPONSE_CHECK;
    private final int HANDLER_AMBARELLA_GET_THUMB_CHECK;
    private final int HANDLER_AMBARELLA_RESPONSE_CONNECTED;
    private final int HANDLER_AMBARELLA_RESPONSE_DISCONNECTED;
    private final int HANDLER_AMBARELLA_RESPONSE_COMMAND;
    private final int HANDLER_AMBARELLA_RESPONSE_DATA;
    private final int HANDLER_SHOW_PROGRESS_BAR;
    public int statusWifi;
    public int statusCamera;
    public int statusProgressBar;
    // Ambarella Vars
    public int ambarellaStopResetVF;                // Used on options/tasks that require stop/restart of VF
    public int ambarellaDataChannelType;
    public int ambarellaNotificationRequest;
    public int ambarellaRequest;
    public String ambarellaType;
    public String ambarellaParam;
    public int ambarellaToken;
    public int ambarellaFolderIndex;
    public int ambarellaFileIndex;
    public ByteArrayOutputStream ambarellaData;
    public long ambarellaGetThumbSize;
    public String ambarellaGetThumbMd5sum;
    public String ambarellaResponseBuffer;              // Response string from the Ambarella device
    public String sensorMode;
    public String uiMode;
    private ThreadTime threadTime;
    private ThreadTimeDownload threadTimeDownload;
    private ThreadDownload threadDownload;
    private ThreadBitmap threadBitmap;
    private ThreadAmbarellaResponseCheck threadAmbarellaResponseCheck;
    private ThreadAmbarellaCommand threadAmbarellaCommand;
    private ThreadAmbarellaData threadAmbarellaData;

    // Posts a time update every second while a camera time is known
    private class ThreadTime extends Thread {
        boolean onPlaying = true;

        @Override
        public void run() {
            // stopPlay() is seen only after the current sleep ends, so one more tick can be posted
            // up to a second after it is called.
            while (onPlaying) {
                try {
                    // An interrupted sleep does not end the loop; only stopPlay() does.
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } // try
                // No tick is posted until cameraTime is set, but the loop keeps waking every
                // second meanwhile.
                if (cameraTime == null) {
                    continue;
                } // if
                sendMessageOfThreadTime();
            } // while
        } // run()

        public void stopPlay() {
            onPlaying = false;
        }
    }

    // Posts a download progress update every second while a download thread is running
    private class ThreadTimeDownload extends Thread {
        boolean onPlaying = true;

        @Override
        public void run() {
            while (onPlaying) {
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } // try
                // threadDownload is the outer field and may be null between downloads. A tick goes
                // out only while a download thread exists and reports onThread.
                if (threadDownload == null) {
                    continue;
                } // if
                if (!threadDownload.onThread) {
                    continue;
                } // if
                sendMessageOfThreadTimeDownload();
            } // while
        } // run()

        public void stopPlay() {
            onPlaying = false;
        }
    }

    /**
     * Waits once for the given number of milliseconds, then reports if no data channel type has
     * arrived. A Thread starts only once, so each check needs a new instance.
     */
    private class ThreadAmbarellaResponseCheck extends Thread {
        /**
         * Timeouts are in milliseconds. The no-argument constructor uses 10000; the 4000 value
         * must be passed in explicitly.
         */
        static final int AMBARELLA_RESPONSE_TIMEOUT = 10000;
        static final int AMBARELLA_RESPONSE_TIMEOUT_INIT = 4000;
        private int timeout;
        private boolean cancelled;
        public ThreadAmbarellaResponseCheck(int to) {
            timeout = to;
            cancelled = false;
        } // ThreadAmbarellaResponseCheck()

        public ThreadAmbarellaResponseCheck() {
            this(AMBARELLA_RESPONSE_TIMEOUT);
        }

        @Override
        public void run() {
            cancelled = false;
            try {
                // cancel() interrupts this sleep. The exception is swallowed below, so a cancelled
                // check sends no message but still reaches the cleanup that follows.
                sleep(timeout);

                // No data channel type received within the timeout
                if (ambarellaDataChannelType == -1) {
                    sendMessageOfThreadAmbarellaResposneCheck();
                } // if
            } catch (Exception exception) {
            } // try
            // Another checker may have replaced this one while it slept. Clear the shared field
            // only while it still points at this thread, so a newer check is not dropped.
            if (this.equals(threadAmbarellaResponseCheck)) {
                threadAmbarellaResponseCheck = null;
            } // if
        } // run()

        /**
         * Only the interrupt ends the wait early. If the sleep has already finished, the message
         * may already have been sent.
         */
        public void cancel() {
            cancelled = true;
            this.interrupt();
        } // cancel()
    }
}
