/*
 * Runs the app's single activity: it switches fragments by mode, talks to the connected camera and
 * downloads the camera's media. Two camera protocols live side by side. Text replies to
 * AsyncTaskRequest arrive as handler messages. The JSON protocol runs over a command socket and a
 * data socket, owned by ThreadAmbarellaCommand and ThreadAmbarellaData, and applyAmbarellaResponse
 * parses each JSON reply and sends the next command. Worker threads report through the main-thread
 * handler, and the send helpers drop any queued message of the same code first, so bursts collapse
 * into one. A watchdog thread is restarted with each command; if no reply cancels it in time and
 * no data transfer is pending, it resets everything through initializeAsCameraNotConnected.
 */
package com.cyteno.senacamera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.cyteno.senacamera.ambarella.AmbaNotification;
import com.cyteno.senacamera.ambarella.AmbaNotificationParamInt;
import com.cyteno.senacamera.ambarella.AmbaResponse;
import com.cyteno.senacamera.ambarella.AmbaResponseGetAllCurrentSettings;
import com.cyteno.senacamera.ambarella.AmbaResponseGetBatteryLevel;
import com.cyteno.senacamera.ambarella.AmbaResponseGetCameraStatus;
import com.cyteno.senacamera.ambarella.AmbaResponseGetDeviceInfo;
import com.cyteno.senacamera.ambarella.AmbaResponseGetFile;
import com.cyteno.senacamera.ambarella.AmbaResponseGetMediaInfo;
import com.cyteno.senacamera.ambarella.AmbaResponseGetRecordTime;
import com.cyteno.senacamera.ambarella.AmbaResponseGetSetting;
import com.cyteno.senacamera.ambarella.AmbaResponseGetSingleSettingOptions;
import com.cyteno.senacamera.ambarella.AmbaResponseGetThumb;
import com.cyteno.senacamera.ambarella.AmbaResponseGetWifiSetting;
import com.cyteno.senacamera.ambarella.AmbaResponseLS;
import com.cyteno.senacamera.ambarella.AmbaResponseSetSetting;
import com.cyteno.senacamera.ambarella.AmbaResponseStartSession;
import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.data.SenaCameraSetting;
import com.cyteno.senacamera.service.ServiceAmbarella;
import com.cyteno.senacamera.service.ServiceDownload;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.io.model.Frame;
import org.jcodec.common.AndroidUtil;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Main activity. It turns camera responses into UI messages and maps camera setting ids and
 * options to display strings.
 * <p>
 * Drives the camera as a chain of request/response steps. Each numbered handler case parses the
 * reply to one request type and, on success, starts the next with AsyncTaskRequest.setType. The
 * shared failure path resets to not-connected, hides the progress bar and selects drawer item 1.
 * For example, in settings modes reading battery (10) requests 1, and 1 then requests 8.
 */
public class MainActivity extends FragmentActivity
    implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {
    // Build Configuration
    public static final int BUILD_CONFIG_SENA_CAMERA = 100;
    public static final int BUILD_CONFIG_SENA_CEMERA_ZH = 200;

    // Constants - Animation
    public static final int ANIM_NONE = 0;
    /**
     * ANIM_* values choose the pair of enter/exit animation resources that
     * onNavigationDrawerItemSelected passes to the fragment transaction. ANIM_FLOAT uses
     * bottom_enter/top_exit and ANIM_NONE replaces the fragment without animation. Their order
     * matches the numbered list in the comment there, so renumbering them changes which resources
     * each screen change uses.
     */
    public static final int ANIM_FLOAT = ANIM_NONE + 1;
    public static final int ANIM_DROP = ANIM_NONE + 2;
    public static final int ANIM_LEFT_RIGHT = ANIM_NONE + 3;
    public static final int ANIM_RIGHT_LEFT = ANIM_NONE + 4;

    /**
     * Starting value of both mode and modePrevious, so no MODE_* comparison matches until the
     * first drawer selection stores a real mode.
     */
    public static final int MODE_NONE = -1;
    /* MainActivity extras */
    static final String KEY_PAUSED = "KeyPaused";
    /**
     * Preference keys written by savePreferences and read back by readPreferences. KEY_PAUSED and
     * KEY_WIFI_SSID let onResume tell whether the phone joined a different network while the task
     * was in the background.
     */
    static final String KEY_WIFI_SSID = "KeyWifiSSID";
    /* Permissions */
    public static final int DELETE_PERMISSION_REQUEST = 4147;
    /**
     * Persisted like the keys above; initialize sets appLaunched to false, and readPreferences in
     * onCreate then overwrites it with the stored value.
     */
    static final String KEY_APP_LAUNCHED = "KeyAppLaunched";
    /**
     * statusWifi takes these two values. setStatusCamera sets it to connected on every call and
     * initializeAsCameraNotConnected sets it back, so it follows the camera session rather than
     * the phone's Wi-Fi radio.
     */
    public static final int STATUS_WIFI_DISCONNECTED = 0;
    public static final int STATUS_WIFI_CONNECTED = STATUS_WIFI_DISCONNECTED + 1;
    /**
     * statusCamera values. setStatusCamera applies TAKING_PHOTO only while not recording, and
     * STANDBY stops and clears the recording clock.
     */
    public static final int STATUS_CAMERA_INVALID = -1;
    public static final int STATUS_CAMERA_STANDBY = 0;
    public static final int STATUS_CAMERA_RECORDING = 1;
    public static final int STATUS_CAMERA_TAKING_PHOTO = 2;
    /**
     * statusProgressBar values. actionEnabled returns false only for ACTION_DISABLED, so while a
     * bar shown with it is up the back key does nothing; hideProgressBar returns the state to
     * NONE.
     */
    public static final int PROGRESS_BAR_NONE = 0;
    public static final int PROGRESS_BAR_ACTION_ENABLED = PROGRESS_BAR_NONE + 1;
    public static final int PROGRESS_BAR_ACTION_DISABLED = PROGRESS_BAR_NONE + 2;
    // Constants
    public static final int MODE_INTRO = 0;                // Intro page
    /**
     * Each MODE_* value is also a drawer position. onNavigationDrawerItemSelected stores the
     * position it receives straight into mode, and the rest of the class picks its behaviour by
     * comparing mode with these values.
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
     * Request code for the system Wi-Fi settings screen opened by startWifiSetting;
     * onActivityResult accepts it and does nothing further.
     */
    static final int SUBACTIVITY_WIFI_SETTING = 1001;

    /**
     * Public download result codes. They share the handler's switch with the private HANDLER_*
     * codes, AsyncTaskRequest.REQUEST_TYPE_* and CameraSniffer.CAMERA_CHANGE_* values, so all of
     * these constants must stay distinct or the switch no longer compiles. completeDownload also
     * compares its argument against them.
     */
    public static final int HANDLER_DOWNLOAD_COMPLETE = 1004;
    public static final int HANDLER_DOWNLOAD_CANCELLED = 1005;
    public static final int HANDLER_DOWNLOAD_FAILED = 1006;

    /**
     * Static, so it is shared by all instances and outlives any single activity.
     * Static so that handler code can reach getExternalFilesDir through the class.
     */
    private static Context context;
    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    /**
     * Root folder for stored media, built in onCreate from the external storage root plus the app
     * folder name. Before Android Q, downloaded files and the info folder live here. From Q on,
     * media goes through MediaStore and only the info folder moves to the app's external files
     * directory.
     */
    public static String directoryStoredMedia;
    /**
     * Set in onCreate. Before Lollipop it is true for any CPU_ABI not starting with armeabi; from
     * Lollipop on it is true when the device lists at least one 64-bit ABI.
     */
    public static boolean isAPArm64;
    /**
     * SSID recorded in onPause. onResume compares it with the current one and drops the camera
     * session if they differ or either is null.
     */
    public String wifiSSID;
    public int mode = MODE_NONE;                   // display mode in MainActivity
    /**
     * Last orientation reported to onConfigurationChanged; starts as portrait.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    public boolean appLaunched;
    /**
     * Mode shown before the current one, used by onBackPressed and for choosing transitions.
     * onNavigationDrawerItemSelected leaves it unchanged when the same mode is selected again,
     * when the RTSP player opens, and when media opens from the RTSP player.
     */
    public int modePrevious = MODE_NONE;
    public boolean paused; //app's task is in background
    public boolean livePreviewbluetoothAdjust;
    public boolean livePreviewBluetoothWarningDisplayed;
    public boolean recoveringBluetoothConnectionFromLivePreview;
    /**
     * Camera model, settings and media lists. Created in initialize, which must run before
     * readPreferences because that method writes data.fileNameBitmapLivePreview.
     */
    public SenaCameraData data;
    /**
     * Elapsed recording time in milliseconds, shown by the live preview. HANDLER_THREAD_TIME
     * recomputes it as now minus uptimeRecording; an uptimeRecording of 0 means not recording and
     * forces timeRecording to 0.
     */
    public long timeRecording;
    public long uptimeRecording;
    /**
     * Started only for CAMERA_TYPE_AIT cameras, by setStatusCamera or a drawer selection. It is
     * stopped by initializeAsCameraNotConnected or onDestroy, and its change codes reach the
     * handler and then applyCameraChange.
     */
    public CameraSniffer cameraSniffer;
    /**
     * Settings reported by the JSON protocol. The first GET_ALL_CURRENT_SETTINGS reply fills it
     * and later ones only update values. initializeAsCameraNotConnected creates it on the first
     * call and afterwards clears the same list object.
     */
    public ArrayList<SenaAmbarellaCameraSetting> ambarellaCameraSettings;
    /**
     * Index into ambarellaCameraSettings whose options are being fetched. The
     * GET_SINGLE_SETTING_OPTIONS chain walks it from 0 to the last index with one request per
     * setting; -1 when idle.
     */
    public int ambarellaCameraSettingIndexSelected;
    /**
     * Camera clock from the last TIMESTAMP reply or clock read; ThreadTime posts nothing while it
     * is null.
     */
    public Date cameraTime;
    /**
     * Retry budget in milliseconds for ThreadBitmap's thumbnail fetch. At 0 or below only one
     * request is made. At 3000 a failing fetch is tried at 0, 1 and 2 seconds and given up after
     * the third one-second sleep. ThreadBitmap sets it back to -1 when it ends.
     */
    public int callThreadBitmap = 0;
    /**
     * True after startServiceAmbarella. BASIC_INFORMATION starts the socket threads itself only
     * while this is false, and initializeAsCameraNotConnected stops the service and clears the
     * flag.
     */
    public boolean serviceAmbarellaStarted;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Progress overlay views, looked up in onCreate. The horizontal bar and cancel button show
     * only for downloads; the spinner shows otherwise.
     */
    LinearLayout llProgressBarHorizontal;
    ProgressBar progressBarHorizontal;
    TextView tvProgressBar;
    Button btProgressBarCancelDownloading;
    LinearLayout llProgressBarCancelDownloading;
    /**
     * Set while ServiceDownload runs; the cancel button stops that service only while this is
     * true.
     */
    boolean serviceDownloadStarted;
    RelativeLayout rlProgressBar;
    ProgressBar progressBar;
    /**
     * Used only by the AIT branch of downloadMedia: the system DownloadManager and the id of the
     * request it enqueued.
     */
    DownloadManager downloadManager;
    long downloadReference;
    /**
     * Pre-Q destination of the file being received. From Q on descriptor and item are used
     * instead, and the cleanup paths delete whichever of the two exists.
     */
    File downloadFile;
    /**
     * ThreadAmbarellaData writes incoming file bytes here. closeDownloadFileOutputStream closes it
     * and, on Q and later, publishes the MediaStore item.
     */
    OutputStream downloadFileOutputStream;
    /**
     * Taken before the first file of a download and kept until initializeDownloadData releases
     * them, so neither the CPU nor Wi-Fi sleeps during a long transfer.
     */
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    /**
     * Set when a download thread starts, and set again by onPause when it stops that thread, so
     * onResume starts a fresh ThreadDownload.
     */
    boolean downloadStarted;
    /**
     * Set by completeDownload once the cancelled result has been shown. The cancel paths in
     * applyAmbarellaResponse and downloadMedia check it, so a cancellation is reported only once.
     */
    boolean downloadCancelPerformed;
    /**
     * Set by the cancel button on the JSON path; downloadMedia and the file-complete notification
     * check it before starting or finishing a file.
     */
    boolean downloadCancelled;
    /**
     * Counters for a multi-file download. downloadCount files are selected and
     * downloadCountCompleted of them are finished or skipped. downloadIndex is the media index in
     * progress, -1 before the first.
     */
    int downloadCount;
    int downloadIndex;
    /**
     * Byte counters. downloadBits is the total to fetch, downloadBitsAtIndex the size of the
     * current file and downloadBitsCompletedAtIndex the bytes written for it so far. With a total
     * of 1000, 400 finished and 100 of the current file written, overall progress is
     * (400+100)*100/1000 = 50%.
     */
    long downloadBits;
    long downloadBitsAtIndex;
    int downloadCountCompleted;
    long downloadBitsCompleted;
    long downloadBitsCompletedAtIndex;
    //---------- components for media store downloading ------------
    ContentResolver contentResolver;
    /**
     * MediaStore state for the file being written on Q and later: the pending ContentValues, the
     * target collection, the inserted item and its open descriptor. closeDownloadFileOutputStream
     * uses values and contentResolver to clear IS_PENDING, then nulls them.
     */
    ContentValues values;
    Uri collection;
    Uri item;
    Cursor cursor;
    ParcelFileDescriptor descriptor;
    /**
     * Receives download and camera-service broadcasts. onResume creates and registers it and
     * onPause unregisters and nulls it, so it exists only while the activity is in the foreground.
     */
    BroadcastReceiver broadcastReceiver = null;

    /**
     * Message codes for handler. Each takes its value at its declaration, so it is a constant
     * expression and can serve as a case label in the handler's switch.
     */
    private final int HANDLER_THREAD_TIME = 1001;
    /**
     * The data thread posts HANDLER_THREAD_TIME_DOWNLOAD after every chunk. The sender removes any
     * queued copy first, so only one progress refresh is pending at a time.
     */
    private final int HANDLER_THREAD_TIME_DOWNLOAD = 1002;
    private final int HANDLER_DOWNLOAD_START = 1003;
    private final int HANDLER_THREAD_BITMAP = 1007;
    private final int HANDLER_AMBARELLA_MAKE_TOAST = 1008;
    private final int HANDLER_AMBARELLA_MOVE_TO_DASHBOARD = 1009;
    private final int HANDLER_AMBARELLA_MOVE_TO_MEDIA = 1010;
    private final int HANDLER_AMBARELLA_FRAGMENT_SETTINGS_UPDATE = 1011;
    private final int HANDLER_AMBARELLA_FRAGMENT_SETTING_ITEMS_UPDATE = 1012;
    private final int HANDLER_AMBARELLA_FRAGMENT_WIFI_SETTINGS_UPDATE = 1013;
    private final int HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_UPDATE = 1014;
    private final int HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_FINISH_RESUME = 1015;
    private final int HANDLER_AMBARELLA_FRAGMENT_MEDIA_UPDATE = 1016;
    private final int HANDLER_AMBARELLA_FRAGMENT_MEDIA_REQUEST_DELETE_MEDIA = 1017;
    private final int HANDLER_AMBARELLA_FRAGMENT_RTSP_MEDIA_PLAYER_REQUEST_DELETE_MEDIA = 1018;
    private final int HANDLER_AMBARELLA_OPEN_CHECK_FORMAT_SD_CARD = 1019;
    private final int HANDLER_AMBARELLA_OPEN_WARNING_DIALOG = 1020;
    private final int HANDLER_HIDE_PROGRESS_BAR = 1021;
    /**
     * Posted by the response watchdog on timeout and handled exactly like a lost connection.
     */
    private final int HANDLER_THREAD_AMBARELLA_RESPONSE_CHECK = 1022;
    /**
     * Posted after every thumbnail chunk and after the GET_THUMB reply; the handler acts only once
     * the byte count matches the announced size.
     */
    private final int HANDLER_AMBARELLA_GET_THUMB_CHECK = 1023;
    private final int HANDLER_AMBARELLA_RESPONSE_CONNECTED = 1024;
    private final int HANDLER_AMBARELLA_RESPONSE_DISCONNECTED = 1025;
    private final int HANDLER_AMBARELLA_RESPONSE_COMMAND = 1026;
    private final int HANDLER_AMBARELLA_RESPONSE_DATA = 1027;
    private final int HANDLER_SHOW_PROGRESS_BAR = 2000;
    public int statusWifi = STATUS_WIFI_DISCONNECTED;
    public int statusCamera = STATUS_CAMERA_STANDBY;
    public int statusProgressBar = PROGRESS_BAR_NONE;
    // Ambarella Vars
    public int ambarellaStopResetVF = -1;           // Used on options/tasks that require stop/restart of VF
    /**
     * Where bytes arriving on the data socket go: the thumbnail buffer, the download file or the
     * preview photo file; -1 drops them. While it is not -1 the response watchdog does not fire,
     * so a long transfer is not taken for a lost connection.
     */
    public int ambarellaDataChannelType = -1;
    /**
     * Set by the ambaNotification* methods before they send a request. The matching reply handler
     * then reports a CAMERA_CHANGE_* to the UI instead of continuing the connection chain, and
     * resets this field to -1 once used.
     */
    public int ambarellaNotificationRequest = -1;
    /**
     * Type of the last command written. Replies are dispatched by their own msg_id, so this field
     * only records what was sent.
     */
    public int ambarellaRequest = -1;
    /**
     * Setting type of the last GET_SETTING or SET_SETTING, or thumbnail type for GET_THUMB. The
     * GET_SETTING handler and the SET_SETTING failure path read it back to know which setting a
     * reply is about.
     */
    public String ambarellaType = null;
    /**
     * Argument of the last path-based request. The LS reply handler branches on it to decide which
     * directory was listed and what to list next.
     */
    public String ambarellaParam = null;
    /**
     * Session token from the START_SESSION reply, passed to every JSON command builder after that;
     * reset to 0 on disconnect.
     */
    public int ambarellaToken = 0;
    /**
     * Position in the LS folder walk (ambarellaFolderIndex), and the media whose info or thumbnail
     * is being fetched (ambarellaFileIndex).
     */
    public int ambarellaFolderIndex = 0;
    public int ambarellaFileIndex = 0;
    /**
     * Thumbnail bytes received on the data socket. callAmbaGetThumb resets it before each request,
     * and the thumbnail check compares its size with ambarellaGetThumbSize.
     */
    public ByteArrayOutputStream ambarellaData = new ByteArrayOutputStream();
    /**
     * Size and MD5 hex string from the GET_THUMB reply. 0 and empty mean the reply has not arrived
     * yet, which keeps the thumbnail check from running on partial data.
     */
    public long ambarellaGetThumbSize = 0;
    public String ambarellaGetThumbMd5sum = "";
    public String ambarellaResponseBuffer = "";         // Response string from the Ambarella device
    /**
     * Mode strings from the CAMERA_STATUS reply. uiMode becomes VIDEO only for Videomode, and
     * isCameraInPreviewMode reads sensorMode.
     */
    public String sensorMode = "";
    public String uiMode = "";
    private ThreadTime threadTime;
    private ThreadTimeDownload threadTimeDownload;
    private ThreadDownload threadDownload;
    private ThreadBitmap threadBitmap;
    /**
     * The current watchdog, guarded by the activity's monitor: start and stop are synchronized,
     * and the thread clears the field under the same lock.
     */
    private ThreadAmbarellaResponseCheck threadAmbarellaResponseCheck;
    /**
     * Socket threads for the JSON protocol. The command thread starts the data thread after it
     * connects, and each thread nulls its own field in stopThread.
     */
    private ThreadAmbarellaCommand threadAmbarellaCommand = null;
    private ThreadAmbarellaData threadAmbarellaData = null;

    // Posts a time update every second while a camera time is known
    private class ThreadTime extends Thread {
        /**
         * volatile so that a stopPlay call from the main thread is seen by the loop.
         */
        volatile boolean onPlaying = true;

        @Override
        public void run() {
            // stopPlay ends the loop only at the next check, so one more message can still be
            // posted up to a second after it.
            while (onPlaying) {
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } // try
                // Without a camera clock there is nothing to show, so the tick is skipped.
                if (cameraTime == null) {
                    continue;
                } // if
                // The handler, not this thread, recomputes timeRecording, so the field is written
                // only on the main thread.
                sendMessageOfThreadTime();
            } // while
        } // run()

        public void stopPlay() {
            onPlaying = false;
        }
    }

    // Posts a download progress update every second while a download thread is running
    private class ThreadTimeDownload extends Thread {
        volatile boolean onPlaying = true;

        @Override
        public void run() {
            while (onPlaying) {
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } // try
                // Only ThreadDownload drives these ticks; on the JSON path the data thread posts
                // the same message itself after each chunk.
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
     * Response watchdog. It sleeps for the timeout and, unless cancelled first, posts a message
     * that resets the app to not connected. Each new command restarts it through
     * startThreadAmbarellaResponseCheck, and any reply that is not a notification stops it.
     */
    private class ThreadAmbarellaResponseCheck extends Thread {
        /**
         * 10 s for normal commands; the shorter 4 s is passed for the first START_SESSION after
         * the socket connects.
         */
        static final int AMBARELLA_RESPONSE_TIMEOUT = 10000;
        static final int AMBARELLA_RESPONSE_TIMEOUT_INIT = 4000;
        private int timeout;
        private volatile boolean cancelled;
        public ThreadAmbarellaResponseCheck(int to) {
            timeout = to;
            cancelled = false;
        } // ThreadAmbarellaResponseCheck()

        /**
         * Uses the 10 s timeout.
         */
        public ThreadAmbarellaResponseCheck() {
            this(AMBARELLA_RESPONSE_TIMEOUT);
        }

        @Override
        public void run() {
            cancelled = false;
            try {
                // cancel interrupts this sleep. The InterruptedException is swallowed below and
                // the thread goes straight to its cleanup without posting.
                sleep(timeout);

                // No data channel type received within the timeout
                if (!cancelled && ambarellaDataChannelType == -1) {
                    sendMessageOfThreadAmbarellaResposneCheck();
                } // if
            } catch (Exception exception) {
            } // try
            // Clears the shared field only if it still points at this thread, so a watchdog
            // started after this one is not dropped.
            synchronized (MainActivity.this) {
                if (this.equals(threadAmbarellaResponseCheck)) {
                    threadAmbarellaResponseCheck = null;
                } // if
            } // synchronized
        } // run()

        public void cancel() {
            cancelled = true;
            this.interrupt();
        } // cancel()
    }

	/**
	 * Main-thread dispatcher: the default Handler constructor binds it to the looper of the thread
	 * that creates the activity, so every case may touch views. For AsyncTaskRequest types msg.obj
	 * is read as the reply text. For HANDLER_* codes it carries an optional string, and for
	 * CameraSniffer codes it is unused.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// handle message
			boolean ret = false;

			// Only the SETTINGS case uses this, to check whether the open setting item is video
			// resolution.
			int settingId = SenaCameraSetting.ID_NONE;

			switch(msg.what) {
			case AsyncTaskRequest.REQUEST_TYPE_WIFI_INFO: {
				String responseBuffSetWifi =  (String)msg.obj;
				// create lines
				if(responseBuffSetWifi != null) {
					String lines[] = responseBuffSetWifi.split(System.getProperty("line.separator"));
					// ssid, encryption key는 차례로 저장 됨
					String ssid_enc = null;
					String keyword_enc = null;
					for(int i=0; i+2 < lines.length; i+=3) {
						// 다음 순서 검사하여, OK일 경우에만 처리한다.
						if(lines[i+1].contains("OK")) {
							// The limit of 2 keeps any '=' inside the value, so a password
							// containing '=' survives intact.
							String[] pfields = lines[i+2].split("=", 2);
							if(pfields.length == 2){
								if(pfields[0].equalsIgnoreCase(CameraCommand.PROPERTY_SSID)) {
									ssid_enc = pfields[1];
								} else if(pfields[0].equalsIgnoreCase(CameraCommand.PROPERTY_ENCRYPTION_KEY)) {
									keyword_enc = pfields[1];
								}
							}
						}
					}
					// Both values must be found; one without the other counts as failure and
					// disconnects.
					if(ssid_enc != null && keyword_enc != null) {
						// replace the original value
						int idx = -1;
						SenaCameraSetting setting = null;
						// ssid
						idx = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_SSID);
						// The index is checked against wifiSettings before use; an ID that is not
						// found is skipped without failing the step.
						if(idx > -1 && idx < data.wifiSettings.size()) {
							setting = data.wifiSettings.get(idx);
							// Original and current are set equal, so the settings screen starts
							// with no pending change.
							setting.stringOrigValue = ssid_enc;
							setting.stringCurrentValue = setting.stringOrigValue;
						}
						// password
						idx = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_ENCRYPTION_KEY);
						if(idx > -1 && idx < data.wifiSettings.size()) {
							setting = data.wifiSettings.get(idx);
							setting.stringOrigValue = keyword_enc;
							setting.stringCurrentValue = setting.stringOrigValue;
						}
						ret = true;
					}
				}

				if(ret == true) {
					// From the settings screens the chain goes on to re-read all settings;
					// elsewhere the read ends here and the dashboard shows.
					if(mode == MODE_SETTINGS || mode == MODE_WIFI_SETTINGS || mode == MODE_SETTING_ITEMS) {
						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(AsyncTaskRequest.REQUEST_TYPE_SETTINGS);
						request.execute();
					} else {		
						sendMessageOfHideProgressBar();
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				} else {	// failed	
					initializeAsCameraNotConnected();
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// Reads the record state and the sensor mode. The reply is split on the record
			// delimiter and must give exactly two parts. The first line after it must be Standby
			// or Recording, and any other word fails the whole step.
			case AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS: {
				String responseBuffReadCameraStatusInfo = (String)msg.obj;
				// part by part
				if(responseBuffReadCameraStatusInfo != null) {
					String delim = CameraCommand.PROPERTY_CAMERA_STATUS_RECORD_VALUE;
					String [] fields = responseBuffReadCameraStatusInfo.split(delim);		
					if(fields.length == 2)	
					{
						String[] subfields = fields[1].split(System.getProperty("line.separator"));
						if(subfields[0].equals("Standby")) {
							setStatusCamera(STATUS_CAMERA_STANDBY);
							ret = true;
						} else if(subfields[0].equals("Recording")) {
							// Set to -1 before the status change, because a value at or below zero
							// makes ThreadBitmap try only once.
							callThreadBitmap = -1;
							setStatusCamera(STATUS_CAMERA_RECORDING);
							ret = true;
						}
					}
					if (ret == true) {
						// A second pass over the same reply finds the sensor mode; a missing mode
						// delimiter turns the earlier success into failure.
						delim = CameraCommand.PROPETRY_CAMERA_STATUS_MODE_VALUE;
						fields = responseBuffReadCameraStatusInfo.split(delim);	
						if(fields.length == 2) {
							String[] subfields = fields[1].split(System.getProperty("line.separator"));
							sensorMode = subfields[0];
							// Only Videomode changes uiMode; other sensor modes leave the previous
							// value.
							if(sensorMode.equals("Videomode")) {
								uiMode = "VIDEO";
							} 
						} else {
							ret = false;
						}
					}
				}

				if(ret == true) {
					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(AsyncTaskRequest.REQUEST_TYPE_RECORD_STATUS);
					request.execute();
				} else {
					// failed
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// Any non-null reply is success here. The start time is parsed only while recording,
			// and a zero, negative or unparsable value leaves the recording clock alone.
			case AsyncTaskRequest.REQUEST_TYPE_RECORD_STATUS: {
				String responseBuffReadDuration = (String)msg.obj;
				if(responseBuffReadDuration != null) {
					ret = true;
					if(statusCamera == STATUS_CAMERA_RECORDING) {
						String delim = CameraCommand.PROPERTY_RECORD_STATUS_TS;
						String [] fields = responseBuffReadDuration.split(delim);
						if(fields.length == 2) {
							String[] subfields = fields[1].split(System.getProperty("line.separator"));
							try {
								// The value is in seconds: setTimeRecording(90) sets timeRecording
								// to 90000 and uptimeRecording to 90 s before now.
								long recordStart = Long.parseLong(subfields[0]);
								if(recordStart > 0) {
									setTimeRecording(recordStart);
								}
							} catch(Exception ee) {
							}
						}
					}
				}

				if(ret == true) {
					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_BATTERY_LEVEL);
					request.execute();
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// The reply to this request is read and ignored.
			case AsyncTaskRequest.REQUEST_TYPE_CAM_ID: {
				String responseBuffOverwrite = (String)msg.obj;
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_TIMESTAMP: {
				// Each of the six fields is found by splitting on its delimiter and taking the
				// first line after it. A missing delimiter throws ArrayIndexOutOfBounds and a
				// non-number throws NumberFormatException; the outer catch leaves ret false and
				// the failure path runs.
				String responseBuffReadTime = (String)msg.obj;
				if(responseBuffReadTime != null) {		
					try {
						String delim = CameraCommand.PROPERTY_TIMESTAMP_YEAR_VALUE;
						String [] fields = responseBuffReadTime.split(delim);
						String[] subfields = fields[1].split(System.getProperty("line.separator"));
						int year = Integer.valueOf(subfields[0]);	
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_MONTH_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int mon = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_DAY_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int day = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_HOUR_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int hour = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_MINUTE_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int min = Integer.valueOf(subfields[0]);
						//
						delim = CameraCommand.PROPERTY_TIMESTAMP_SECOND_VALUE;
						fields = responseBuffReadTime.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						int sec = Integer.valueOf(subfields[0]);	
						//
						SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						try {
							// Fields are zero-padded into the pattern above, so month 3 becomes
							// 03. A ParseException is only logged, and the step still succeeds
							// with cameraTime unchanged.
							String stimestamp = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, mon, day, hour, min, sec);
							cameraTime = dformat.parse(stimestamp); // Date formatting
						} catch (ParseException e) {
							e.printStackTrace();
						}
						ret = true;
					} catch(Exception e) {
					}
				}

				if(ret == true) {
					// In live preview the chain goes on to CAMERA_STATUS, then RECORD_STATUS and
					// the battery level.
					if (mode == MODE_LIVE_PREVIEW) {
						// send request
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
						request.execute();
					} else {
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// Chooses the live preview stream. The URL defaults to MJPEG; an AV value of 1 to 4
			// selects one of four RTSP paths, and any other value or a parse error keeps MJPEG.
			// Any non-null reply counts as success.
			case AsyncTaskRequest.REQUEST_TYPE_QUERY_AV1: {
				String responseBuffReadPreviewUrl = (String)msg.obj;
				if(mode == MODE_LIVE_PREVIEW) {
					FragmentLivePreview fr = FragmentLivePreview.newInstance();
					// The fragment's livePreviewUrl is read here as the host part, and the full
					// URL then replaces it below.
					String previewHost = fr.livePreviewUrl;
					// MJPEG is used unless the camera reports an RTSP stream type
					String previewUrl = "http://" + previewHost + "/cgi-bin/liveMJPEG";
					if(responseBuffReadPreviewUrl != null) {
						try {
							String delim = CameraCommand.PREPERTY_RTSP_AV_VALUE;
							String [] fields = responseBuffReadPreviewUrl.split(delim);
							String[] subfields = fields[1].split(System.getProperty("line.separator"));
							int avof = Integer.valueOf(subfields[0]);
							// Example: an AV value of 3 selects the liveRTSP/av2 path on the same
							// host.
							switch(avof)
							{
							case 4:
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/av4"; 
								break;
							case 3: 
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/av2"; 
								break;
							case 2: 
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/v1"; 
								break;
							case 1: 
								previewUrl = "rtsp://" + previewHost + "/liveRTSP/av1";
								break;
							default:
								break;
							}
						} catch(Exception e) {
						}
						fr.livePreviewUrl = previewUrl;
						ret = true;
					}

					if(ret == true) {
						// send request
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(AsyncTaskRequest.REQUEST_TYPE_TIMESTAMP);
						request.execute();
					} else {
						// failed	
						initializeAsCameraNotConnected();
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				} else {
					// no action
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_QUERY_CAMERA_PREVIEW: {
				String responseBuffReadPlayList = (String)msg.obj;
				break;	
			}
			// Copies the full settings reply into data.settings. SD0 is read first. Each setting
			// then takes the reply value if it matches one of its reference values, else its
			// default. A setting missing from data.settings sets the error flag, which skips every
			// later block and ends in a thrown exception; a key missing from the reply throws
			// directly. Either way ret stays false and the connection is dropped.
			case AsyncTaskRequest.REQUEST_TYPE_SETTINGS: {
				String responseBuffReadStorageInfo = (String)msg.obj;
				if(responseBuffReadStorageInfo != null) {		
					try {
						String delim = "SD0=";
						String [] fields = responseBuffReadStorageInfo.split(delim);
						String[] subfields = fields[1].split(System.getProperty("line.separator"));
						data.camera.sd0Status = SenaCameraCamera.getSd0StatusFromString(subfields[0]);

						int idxSetting;
						boolean bApplyDataToSettingsError = false;
						////////////////////
						// video mode
						delim = "VideoMode=";
						fields = responseBuffReadStorageInfo.split(delim);
						subfields = fields[1].split(System.getProperty("line.separator"));
						//
						idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);
						if(idxSetting > -1 && idxSetting < data.settings.size()) {	
							// Example: if the reply's VideoMode value is not among the reference
							// values, the default string and its int value become both current and
							// original.
							int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
							if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
								data.settings.get(idxSetting).stringCurrentValue = subfields[0];
								data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
								data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
								data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

							} else {
								data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
								data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
								data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
								data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
							}
							// The view index is clamped: anything outside 0..10 falls back to 5.
							data.currentIndexVideoModeView = SenaCameraData.getViewIndexFromVideoModeIndex(data.settings.get(idxSetting).intCurrentValue);
							if(data.currentIndexVideoModeView <= -1 || data.currentIndexVideoModeView >= 11) {
								data.currentIndexVideoModeView = 5;
							}
						} else {
							bApplyDataToSettingsError = true;
						}
						////////////////////
						// video resolution
						if(bApplyDataToSettingsError == false) {
							delim = "VideoRes=";
							fields = responseBuffReadStorageInfo.split(delim);
							subfields = fields[1].split(System.getProperty("line.separator"));	
							//
							idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_RESOLUTION);
							if(idxSetting > -1 && idxSetting < data.settings.size()) {							
								int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
								if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
									data.settings.get(idxSetting).stringCurrentValue = subfields[0];
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

								} else {
									data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
								}
							} else {
								bApplyDataToSettingsError = true;
							}
						}
						////////////////////
						// whitebalance
						if(bApplyDataToSettingsError == false) {
							// Optional blocks run only when the camera model supports them, so
							// their keys are required only for those models.
							if(data.isWhiteBalanceSupported()) {
								delim = "AWB=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_WHITE_BALANCE);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {							
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// contrast level
						if(bApplyDataToSettingsError == false) {
							if(data.isContrastLevelSupported()) {
								delim = "ContrastLevel=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_CONTRAST_LEVEL);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {							
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// saturation level
						if(bApplyDataToSettingsError == false) {
							if(data.isSaturationLevelSupported()) {
								delim = "SaturationLevel=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_SATURATION_LEVEL);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						/////////////////////
						// sharpness level
						if(bApplyDataToSettingsError == false) {
							if(data.isSharpnessLevelSupported()) {
								delim = "SharpnessLevel=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_SHARPNESS_LEVEL);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// video quality
						if(bApplyDataToSettingsError == false) {
							if(data.isVideoQualitySupported()) {
								delim = "VideoQuality=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_QUALITY);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// hd timelapse
						if(bApplyDataToSettingsError == false) {
							// VRTimelapseSec is read only for CAMERA_INDEX_10C_PRO.
							if(data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
								delim = "VRTimelapseSec=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_TIMELAPSE_INTERVAL);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// microphone gain
						if(bApplyDataToSettingsError == false) {
							if(data.isVideoMicrophoneGainSupported()) {
								delim = "MicGain=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MICROPHONE_GAIN);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}	
						}
						////////////////////
						// date caption
						if(bApplyDataToSettingsError == false) {
							delim = "DateCaption=";
							fields = responseBuffReadStorageInfo.split(delim);
							subfields = fields[1].split(System.getProperty("line.separator"));	
							//
							idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_DATE_CAPTION);
							if(idxSetting > -1 && idxSetting < data.settings.size()) {
								int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
								if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
									data.settings.get(idxSetting).stringCurrentValue = subfields[0];
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
								} else {
									data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
									data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
									data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
									data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
								}
							} else {
								bApplyDataToSettingsError = true;
							}
						}
						////////////////////
						// time format
						if(bApplyDataToSettingsError == false) {
							if(data.isDateFormatSupported()) {
								delim = "TimeFormat=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_DATE_FORMAT);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////////////
						// voice recording
						if(bApplyDataToSettingsError == false) {
							// SpkSndRecord is read only for these four camera indices.
							if((data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_X1_PRO) || (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO) || (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO) || (data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO)) {	
								delim = "SpkSndRecord=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_SPEAKER_SOUND_RECODRDING);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}		
						////////////////////
						// power saving
						if(bApplyDataToSettingsError == false) {
							// PowerSaving is read for every camera index except
							// CAMERA_INDEX_PRORIDE_EVO_CAM.
							if(data.cameraIndexSelected != SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM) {
								delim = "PowerSaving=";
								fields = responseBuffReadStorageInfo.split(delim);
								subfields = fields[1].split(System.getProperty("line.separator"));	
								//
								idxSetting = data.getSettingIndexWithID(SenaCameraSetting.ID_AUTO_CAM_SLEEP);
								if(idxSetting > -1 && idxSetting < data.settings.size()) {								
									int ridx = data.settings.get(idxSetting).getReferenceValueIndexWithStringValue(subfields[0]);
									if(ridx > -1 && ridx < data.settings.get(idxSetting).referenceValues.size()) {
										data.settings.get(idxSetting).stringCurrentValue = subfields[0];
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(subfields[0]);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;

									} else {
										data.settings.get(idxSetting).stringCurrentValue = data.settings.get(idxSetting).stringDefaultValue;
										data.settings.get(idxSetting).stringOrigValue = data.settings.get(idxSetting).stringCurrentValue;
										data.settings.get(idxSetting).intCurrentValue = data.settings.get(idxSetting).getReferenceValueIntWithStringValue(data.settings.get(idxSetting).stringCurrentValue);
										data.settings.get(idxSetting).intOrigValue = data.settings.get(idxSetting).intCurrentValue;
									}
								} else {
									bApplyDataToSettingsError = true;
								}
							}
						}
						////////////
						if(bApplyDataToSettingsError) {
							// Turns the flag into the same failure as a parse exception.
							throw new Exception();
						} else {
							ret = true;
						}
					} catch(Exception e) {
					}
				}

				if(ret == true) {
					// After a full read from intro or dashboard, the dashboard opens.
					// SD0_FSNOTMATCH offers to format the card and SD0_CARD_FULL shows a warning.
					if(mode == MODE_INTRO || mode == MODE_DASHBOARD) {
						sendMessageOfHideProgressBar();
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);

						if(data.camera.sd0Status == SenaCameraCamera.SD0_FSNOTMATCH) {
							openCheckFormatSDCard();
						}
						if(data.camera.sd0Status == SenaCameraCamera.SD0_CARD_FULL) {
							sendMessageOfAmbarellaOpenWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
						}
					} else if (mode == MODE_SETTINGS) {
						FragmentSettings.newInstance().updateFragment();

						// close wait dialog
						sendMessageOfHideProgressBar();
					} else if (mode == MODE_WIFI_SETTINGS) {
						FragmentWifiSettings.newInstance().updateFragment();

						// close wait dialog
						sendMessageOfHideProgressBar();
					} else if(mode == MODE_SETTING_ITEMS) {
						SenaCameraSetting setting = data.getSettings().get(data.settingIndexSelected);
						settingId = setting.id;
						// The video resolution item refreshes one second later; other items
						// refresh at once.
						if(settingId == SenaCameraSetting.ID_VIDEO_RESOLUTION) {
							Handler handler = new Handler();
							handler.postDelayed(new Runnable(){
								@Override
								public void run() {
									FragmentSettingItems.newInstance().updateFragment();
									// close wait dialog
									sendMessageOfHideProgressBar();
								}
							}, 1000);
						} else {
							FragmentSettingItems.newInstance().updateFragment();
							// close wait dialog
							sendMessageOfHideProgressBar();
						}
					} else if(mode == MODE_LIVE_PREVIEW) {
						// A live preview that has not finished resuming gets finishResume instead
						// of a plain update.
						if(FragmentLivePreview.newInstance().resumed)
						{
							FragmentLivePreview.newInstance().updateFragment();
							// close wait dialog
							sendMessageOfHideProgressBar();
						}
						else
						{
							FragmentLivePreview.newInstance().finishResume();
						}
					} else {
						// no action
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// Parses the model XML, keeping the first text of fwversion, modelname and modelid. An
			// unparsable reply does not disconnect; when the camera service is not running it
			// starts the JSON command thread instead.
			case AsyncTaskRequest.REQUEST_TYPE_BASIC_INFORMATION: {
				String responseBuffReadFwVersion = (String)msg.obj;
				String cam_type = null;
				int cam_id = -1;
				String cam_version = null;
				String cam_name = null;
				if(responseBuffReadFwVersion != null) {
					try {
						ByteArrayInputStream in_s = new ByteArrayInputStream(responseBuffReadFwVersion.getBytes("UTF-8"));
						XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = parserFactory.newPullParser();
						parser.setInput(in_s, null);  
						int parserEvent = parser.getEventType();
						String curTag = null;
						while (parserEvent != XmlPullParser.END_DOCUMENT)
						{
							switch (parserEvent) {
							case XmlPullParser.START_TAG:
								curTag = parser.getName();
								break;
							case XmlPullParser.TEXT:
								// curTag is cleared on every end tag, so whitespace text between
								// elements is not taken as a value.
								if(curTag != null && curTag.equals("fwversion") && cam_version == null) {
									cam_version = parser.getText();
								} else if(curTag != null && curTag.equals("modelname") && cam_name == null) {
									cam_name = parser.getText();
								} else if(curTag != null && curTag.equals("modelid") && cam_type == null) {
									cam_type = parser.getText();
								}
								break;						
							case XmlPullParser.END_TAG:
								curTag = null;
								break;
							default:
								break;
							}
							parserEvent = parser.next();
						}
						ret = true;
					} catch(Exception e) {
					}
				}

				if(ret == false) {
					if(serviceAmbarellaStarted == false) {
						startThreadAmbarellaCommand();
					}
				} else {	
					try {
						// A non-numeric modelid leaves cam_id at -1. A missing one leaves cam_type
						// null, so the equals below throws and the catch turns it into the failure
						// path.
						cam_id = Integer.parseInt(cam_type);
					} catch(Exception ee) {
					}
					// On the intro or dashboard, data is reset before the new camera object
					// replaces data.camera.
					if((mode == MODE_INTRO) || (mode == MODE_DASHBOARD)) {
						data.initializeAsCameraNotConnected();
					}
					// data.camera is replaced on every successful read; its SD0 status and battery
					// level are filled by later steps of the chain.
					data.camera = new SenaCameraCamera(cam_name, cam_id, cam_version);
					try {
						if(cam_type.equals(getResources().getString(R.string.x1_pro_id))) {
							data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_X1_PRO;
						} else if(cam_type.equals(getResources().getString(R.string.prism_tube_wifi_id))) {
							data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI;
						} else if(cam_type.equals(getResources().getString(R.string.l0c_pro_id))) {
							data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_10C_PRO;
						} else if(cam_type.equals(getResources().getString(R.string.momentum_inc_pro_id))) {
							data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO;
						} else if(cam_type.equals(getResources().getString(R.string.proride_evo_cam_id))) {
							data.camera.name = getResources().getString(R.string.proride_evo_cam);
							data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM;
						} else {
							// Any unrecognised modelid is treated as CAMERA_INDEX_MOMENTUM_PRO and
							// renamed with that model's label.
							data.camera.name = getResources().getString(R.string.momentum_pro);
							data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO;
						}

						// Next the phone's time is written to the camera, and the SET_TIMESTAMP
						// reply then starts the status chain.
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(AsyncTaskRequest.REQUEST_TYPE_SET_TIMESTAMP);
						request.execute();
					} catch(Exception e) {
						initializeAsCameraNotConnected();
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				}
				break;
			}
			// Any non-null reply is success. The level is updated only when the delimiter splits
			// the reply into exactly two parts, and a non-number keeps the old level.
			case AsyncTaskRequest.REQUEST_TYPE_CAMERA_BATTERY_LEVEL: {
				String responseBuffReadBatteryLevel = (String)msg.obj;
				if(responseBuffReadBatteryLevel != null) {
					ret = true;
					String delim = CameraCommand.PROPERTY_CAMERA_BATTERY_LEVEL_VALUE;
					String [] fields = responseBuffReadBatteryLevel.split(delim);		
					if(fields.length == 2)
					{
						String[] subfields = fields[1].split(System.getProperty("line.separator"));
						try {
							data.camera.batteryLevel = Integer.parseInt(subfields[0]);
						} catch(Exception e) {
						}
					}
				}

				if(ret == true) {
					if(mode == MODE_INTRO || mode == MODE_DASHBOARD) {
						// setSettings prepares data.settings before the SETTINGS reply is mapped
						// onto it.
						data.setSettings();

						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(AsyncTaskRequest.REQUEST_TYPE_SETTINGS);
						request.execute();
					} else if(mode == MODE_SETTINGS || mode == MODE_WIFI_SETTINGS || mode == MODE_SETTING_ITEMS) {
						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(AsyncTaskRequest.REQUEST_TYPE_WIFI_INFO);
						request.execute();
					} else if(mode == MODE_LIVE_PREVIEW) {
						if(FragmentLivePreview.newInstance().resumed)
						{
							FragmentLivePreview.newInstance().updateFragment();
							// close wait dialog
							sendMessageOfHideProgressBar();
							// Leaves the switch: a resumed live preview only needs the new battery
							// level.
							break;
						}
						// send to registered service
						AsyncTaskRequest request = new AsyncTaskRequest();
						request.setType(AsyncTaskRequest.REQUEST_TYPE_SETTINGS);
						request.execute();
					} else {
						// no action
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				} else {
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// Parses one chunk of the media XML. Each file element needs name, non-zero size, attr
			// and time by its end tag, or SenaCameraMediaException aborts the chunk. The bitmap
			// variant keeps only the first complete file and hands it to ThreadBitmap.
			case AsyncTaskRequest.REQUEST_TYPE_MEDIA_LIST:
			case AsyncTaskRequest.REQUEST_TYPE_MEDIA_LIST_FOR_MEDIA_BITMAP: {
				// media list (13: checking only)
				String responseBuffReadMediaList = (String)msg.obj;
				if(responseBuffReadMediaList != null) {
					try{
						ByteArrayInputStream in_s = new ByteArrayInputStream(responseBuffReadMediaList.getBytes("UTF-8"));
						XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
						XmlPullParser parser = parserFactory.newPullParser();
						parser.setInput(in_s, null);  
						SenaCameraMedia media = null;
						int totalMediaCount = 0;
						int parserEvent = parser.getEventType();
						String curTag = null;
						while (parserEvent != XmlPullParser.END_DOCUMENT)
						{
							switch (parserEvent) {
							case XmlPullParser.START_TAG:
								curTag = parser.getName();
								if(curTag.equals("file")) {
									media = new SenaCameraMedia();
								} else if(curTag.equals("format")) {
									// The time attribute of format holds the running time as a
									// float.
									for (int i=0; i<parser.getAttributeCount(); i++) {
										if(parser.getAttributeName(i).equals("time") && media != null) {
											media.runningTime = Float.parseFloat(parser.getAttributeValue(i));
										}
									}
								}
								break;
							case XmlPullParser.TEXT:
								if(curTag != null && curTag.equals("name") && media != null) {
									media.name = parser.getText();

									// Type flags come from the path. These indices mark /SD/LOOP/
									// files as loop recordings; CAMERA_INDEX_10C_PRO also tells
									// photo, timelapse and tagging folders apart; other indices
									// except NOVA look for X1PRL in the name.
									if(data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO || data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO || data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI || data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM ) {
										if(media.name.contains("/SD/LOOP/")) {
											media.type |= SenaCameraMedia.TYPE_LOOP_RECORDING;
										}
									}
									else if(data.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
										if(media.name.contains("/SD/LOOP/")) {
											media.type |= SenaCameraMedia.TYPE_LOOP_RECORDING;
										}
										else if(media.name.contains("/SD/PHOTO/")) {
											media.type |= SenaCameraMedia.TYPE_PHOTO;
										}
										else if(media.name.contains("/SD/TIMELAPSE/")) {
											media.type |= SenaCameraMedia.TYPE_TIMELAPSE;
										}
										else if(media.name.contains("/SD/TAGGING/")) {
											media.type |= SenaCameraMedia.TYPE_VIDEO_TAGGING;
										}
									}
									else if(data.cameraIndexSelected != SenaCameraData.CAMERA_INDEX_NOVA) {
										if(media.name.contains("X1PRL")) {
											media.type |= SenaCameraMedia.TYPE_LOOP_RECORDING;
										}	
									}
								} else if(curTag != null && curTag.equals("format") && media != null) {
									// strToEnum maps the format text to SenaCameraMedia.Format.
									media.format = SenaCameraMedia.strToEnum(SenaCameraMedia.Format.class, parser.getText());
								} else if(curTag != null && curTag.equals("size") && media != null) {
									media.size = Long.parseLong(parser.getText());
								} else if(curTag != null && curTag.equals("attr") && media != null) {
									media.attr = parser.getText();
								} else if(curTag != null && curTag.equals("time") && media != null) {
									media.time = parser.getText();
								} else if(curTag != null && curTag.equals("amount")) {
									// amount is the file count the camera reports for this chunk,
									// and it drives the paging below.
									totalMediaCount = Integer.parseInt(parser.getText());
								}
								break;
							case XmlPullParser.END_TAG:
								if(parser.getName().equals("file")) {
									// A size of zero counts as incomplete, so an empty file on the
									// camera aborts the whole chunk.
									if(media != null && media.name != null && media.size != 0 && media.attr != null && media.time != null) {
										if(msg.what != AsyncTaskRequest.REQUEST_TYPE_MEDIA_LIST) {
											data.mediaForBitmap = media;
											stopThreadBitmap();
											startThreadBitmap();
											// Returns from handleMessage at once; the rest of the
											// chunk is not parsed.
											return;
										}
										else {
											// A cached media with the same name passes its bitmap
											// over, so thumbnails survive a list reload.
											for(int j=0; j<data.mediasCached.size(); j++ ) {
												if(media.name.equals(data.mediasCached.get(j).name)) {
													data.mediasCached.get(j).copyBitmap(media);
													break;
												}
											}
											// media is nulled after it is added, so text after the
											// element cannot change it.
											data.addMediaToMedias(media);
											media = null;
										}
									} else {
										throw new SenaCameraMedia.SenaCameraMediaException();
									}
								}
								curTag = null;
								break;
							default:
								break;
							}
							parserEvent = parser.next();
						}
						// a full chunk means more media may follow
						if(totalMediaCount >= SenaCameraMedia.MEDIA_LIST_COUNT_MAX) {
							// A full chunk: the bitmap variant stops here, while the list variant
							// asks for the next chunk starting at the number of media already
							// held, N after N files. The final handling below runs only for the
							// last, shorter chunk.
							if(msg.what == AsyncTaskRequest.REQUEST_TYPE_MEDIA_LIST_FOR_MEDIA_BITMAP) {
								// close wait dialog
								sendMessageOfHideProgressBar();
								return;
							}
							else {
								AsyncTaskRequest request = new AsyncTaskRequest();
								// get next data chunk
								request.intArg1 = data.medias.size();	
								// send to registered service
								request.setType(AsyncTaskRequest.REQUEST_TYPE_MEDIA_LIST);
								request.execute();
								return;
							}
						}
						ret = true;
					}catch(Exception e) {
						// For the bitmap variant a parse error only hides the progress bar; for
						// the list variant ret stays false and the connection is dropped.
						if(msg.what == AsyncTaskRequest.REQUEST_TYPE_MEDIA_LIST_FOR_MEDIA_BITMAP) {
							sendMessageOfHideProgressBar();
							return;
						}
					}
				}

				if(ret == true) {
					// In the media screen the list is shown and the fragment starts loading
					// thumbnails.
					if(mode == MODE_MEDIA) {
						FragmentMedia fragMedia = FragmentMedia.newInstance();
						fragMedia.updateFragment();
						fragMedia.startThreadBitmap();
					} else {
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				} else {
					// failed	
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// The write reply is not checked; from the settings screens the new credentials are
			// then applied with REACTIVATE.
			case AsyncTaskRequest.REQUEST_TYPE_UPDATE_WIFI_INFO: {
				String responseBuffWriteSSIDPassword =  (String)msg.obj;

				if(mode == MODE_SETTINGS || mode == MODE_WIFI_SETTINGS || mode == MODE_SETTING_ITEMS) {
					showProgressBar(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_writing_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(AsyncTaskRequest.REQUEST_TYPE_REACTIVATE_WIFI_INFO);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_REACTIVATE_WIFI_INFO: {
				String responseBuffReadbackSSIDPassword =  (String)msg.obj;
				ret = false;
				if(responseBuffReadbackSSIDPassword != null) {
					String delim = "0\nOK\n";
					// Only a reply starting with 0, newline, OK, newline counts. On success in the
					// settings screens the camera is treated as disconnected and a toast asks the
					// user to reconnect; failure only hides the bar.
					if(responseBuffReadbackSSIDPassword.startsWith(delim)) {
						ret = true;
					}
				}

				if(ret == true) {
					if(mode == MODE_SETTINGS || mode == MODE_WIFI_SETTINGS || mode == MODE_SETTING_ITEMS) {
						// initialize as disconnected
						initializeAsCameraNotConnected();
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);

						// Toast
						Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_reconnect), Toast.LENGTH_SHORT).show();
					} else {
						// close wait dialog
						sendMessageOfHideProgressBar();
						// move to -> homepage
						navigationDrawerFragment.selectItem(MODE_DASHBOARD);
					}
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
				}
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_RECORD: {
				String responseBuff = (String)msg.obj;
				if(mode == MODE_LIVE_PREVIEW) {
					// Non-OK replies are matched by their leading code: 716 shows the no-SD-card
					// message, 718 the SD error, and 719 and 720 the card-full message; other
					// codes show nothing.
					if(responseBuff != null && !responseBuff.startsWith("0\nOK\n")) {
						if(responseBuff.startsWith("716")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_no_sd_card));
						} else if(responseBuff.startsWith("718")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_sd_card_error));
						} else if(responseBuff.startsWith("719")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
						} else if(responseBuff.startsWith("720")) {
							openWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
						}
					}
					// clear preview bitmap
					callThreadBitmap = 0;

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					// Re-reads the status so the recording flag and clock match the camera.
					request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_SNAPSHOT: {
				String responseBuffWriteSettingsLevel = (String)msg.obj;
				// close wait dialog
				sendMessageOfHideProgressBar();
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_SWITCH_FRONT:
			case AsyncTaskRequest.REQUEST_TYPE_SWITCH_REAR: {
				String responseBuffIgnored = (String)msg.obj;
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_SET_TIMESTAMP: {
				String responseBuffSetDateTime =  (String)msg.obj;
				// Success needs the OK prefix; the toast appears while CAMERA_STATUS runs.
				if(responseBuffSetDateTime != null && responseBuffSetDateTime.startsWith("0\nOK\n")) {
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
					request.execute();

					// Toast
					Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_date_set), Toast.LENGTH_SHORT).show();
				}
				else {
					initializeAsCameraNotConnected();
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// These setting-item writes ignore their reply and re-read the state through
			// CAMERA_STATUS, whose chain ends in SETTINGS and refreshes the item screen.
			case AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_MODE:
			case AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_RESOLUTION:
			case AsyncTaskRequest.REQUEST_TYPE_SET_TIMELAPSE_INTERVAL:
			case AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_MICROPHONE_GAIN:
			case AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_QUALITY:
			case AsyncTaskRequest.REQUEST_TYPE_SET_DATE_FORMAT:
			case AsyncTaskRequest.REQUEST_TYPE_SET_WHITE_BALANCE:
			case AsyncTaskRequest.REQUEST_TYPE_SET_CONTRAST_LEVEL:
			case AsyncTaskRequest.REQUEST_TYPE_SET_SATURATION_LEVEL:
			case AsyncTaskRequest.REQUEST_TYPE_SET_SHARPNESS_LEVEL: {
				String responseBuffWriteSettingItems = (String)msg.obj;

				if(mode == MODE_SETTING_ITEMS) {
					// show progress bar
					showProgressBar(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			// Same as above for settings changed from the main settings screen.
			case AsyncTaskRequest.REQUEST_TYPE_SET_DATE_CAPTION:
			case AsyncTaskRequest.REQUEST_TYPE_SET_SPEAKER_SOUND_RECORDING:
			case AsyncTaskRequest.REQUEST_TYPE_SET_AUTO_CAM_SLEEP:
			case AsyncTaskRequest.REQUEST_TYPE_SET_LOOPING_VIDEO:
			case AsyncTaskRequest.REQUEST_TYPE_SET_EV: {
				String responseBuffWriteSettings = (String)msg.obj;

				if(mode == MODE_SETTINGS) {
					// show progress bar
					showProgressBar(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
					request.execute();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_FORMAT_SD_CARD: {
				String responseBuffFormatSDCard = (String)msg.obj;
				// The completion dialog needs the OK prefix; the re-read and routing below happen
				// in either case.
				if(responseBuffFormatSDCard != null && responseBuffFormatSDCard.startsWith("0\nOK\n")) {
					openWarningDialog(getResources().getString(R.string.dialog_message_format_sd_card_completed));
				}

				if(mode == MODE_SETTINGS) {
					// show progress bar
					showProgressBar(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_reading_data));

					// send to registered service
					AsyncTaskRequest request = new AsyncTaskRequest();
					request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
					request.execute();
				} else if(mode == MODE_DASHBOARD) {
					// close wait dialog
					sendMessageOfHideProgressBar();
				} else {
					// close wait dialog
					sendMessageOfHideProgressBar();
					// move to -> homepage
					navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				}
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_SET_PHOTO_RESOLUTION:
			case AsyncTaskRequest.REQUEST_TYPE_SET_MOTION_DETECTION:
			case AsyncTaskRequest.REQUEST_TYPE_SET_FLICKER_FREQUENCY:
			case AsyncTaskRequest.REQUEST_TYPE_SET_AWB:
			case AsyncTaskRequest.REQUEST_TYPE_SET_DELETE_FILES:
			case AsyncTaskRequest.REQUEST_TYPE_PLAY_FILE:
			case AsyncTaskRequest.REQUEST_TYPE_FIND_ME: {
				String responseBuffIgnored = (String)msg.obj;
				break;
			}
			case AsyncTaskRequest.REQUEST_TYPE_SET_DELETE_SINGLE_FILE: {
				String responseBuffDeleteMedia = (String)msg.obj;
				// Code 723 shows the locked-file message. The media screen then continues its
				// deletion through requestDeleteMedia.
				if(responseBuffDeleteMedia != null && responseBuffDeleteMedia.startsWith("723")) {
					openWarningDialog(getResources().getString(R.string.dialog_message_file_lock));
				}

				if(mode == MODE_MEDIA) {
					FragmentMedia.newInstance().requestDeleteMedia();
				} else {
					sendMessageOfHideProgressBar();
					navigationDrawerFragment.selectItem(MODE_MEDIA);
				}
				break;
			}
			case HANDLER_THREAD_TIME:
				// Worked example: with uptimeRecording set 90 s ago, timeRecording becomes 90000.
				if(uptimeRecording == 0) {
					timeRecording = 0;
				} else {
					timeRecording = System.currentTimeMillis() - uptimeRecording;
				}
				applyCameraChange(CameraSniffer.CAMERA_CHANGE_RECORDING_TIME);
				break;
			case HANDLER_THREAD_TIME_DOWNLOAD:
				displayDownloadStatus();
				break;
			// Shows the horizontal bar at 0 together with the cancel button.
			case HANDLER_DOWNLOAD_START:
				showProgressBarWithButtonOption(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_downloading_media), 1, 0);
				break;
			case HANDLER_DOWNLOAD_COMPLETE:
			case HANDLER_DOWNLOAD_CANCELLED:
			case HANDLER_DOWNLOAD_FAILED:
				completeDownload(msg.what);
				break;
			// ThreadBitmap has finished, whether or not it got a bitmap.
			case HANDLER_THREAD_BITMAP:
				if(mode == MODE_LIVE_PREVIEW) {
					FragmentLivePreview.newInstance().updateFragment();
				}
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_MAKE_TOAST:
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_AMBARELLA_MOVE_TO_DASHBOARD:
				sendMessageOfHideProgressBar();
				navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				break;
			case HANDLER_AMBARELLA_MOVE_TO_MEDIA:
				sendMessageOfHideProgressBar();
				navigationDrawerFragment.selectItem(MODE_MEDIA);
				break;
			case HANDLER_AMBARELLA_FRAGMENT_SETTINGS_UPDATE:
				FragmentSettings.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_SETTING_ITEMS_UPDATE:
				FragmentSettingItems.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_WIFI_SETTINGS_UPDATE:
				FragmentWifiSettings.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_UPDATE:
				FragmentLivePreview.newInstance().updateFragment();
				sendMessageOfHideProgressBar();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_FINISH_RESUME:
				FragmentLivePreview.newInstance().finishResume();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_MEDIA_UPDATE:
				FragmentMedia.newInstance().updateFragment();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_MEDIA_REQUEST_DELETE_MEDIA:
				FragmentMedia.newInstance().requestDeleteMedia();
				break;
			case HANDLER_AMBARELLA_FRAGMENT_RTSP_MEDIA_PLAYER_REQUEST_DELETE_MEDIA:
				FragmentRtspMediaPlayer.newInstance().requestDeleteMedia();
				break;
			case HANDLER_AMBARELLA_OPEN_CHECK_FORMAT_SD_CARD:
				openCheckFormatSDCard();
				break;
			case HANDLER_AMBARELLA_OPEN_WARNING_DIALOG:
				openWarningDialog((String)msg.obj);
				break;
			case HANDLER_HIDE_PROGRESS_BAR:
				hideProgressBar();
				break;
			// A timeout and a lost socket take the same path as a failed AIT reply.
			case HANDLER_THREAD_AMBARELLA_RESPONSE_CHECK:
			case HANDLER_AMBARELLA_RESPONSE_DISCONNECTED:
				initializeAsCameraNotConnected();
				sendMessageOfHideProgressBar();
				navigationDrawerFragment.selectItem(MODE_DASHBOARD);
				break;
			// Finishes one thumbnail. Until the byte count equals the announced size nothing
			// happens, so later chunks trigger the check again. Once it matches, the bytes are
			// used if the MD5 matches too; a mismatched digest, an out-of-range index or a missing
			// MD5 algorithm still moves on to the next file.
			case HANDLER_AMBARELLA_GET_THUMB_CHECK:
				// thumbnail is complete: size and md5 must match
				if(ambarellaGetThumbSize > 0 && ambarellaGetThumbMd5sum.length() > 0 && ambarellaData.size() == ambarellaGetThumbSize) {
					try {
						MessageDigest md = MessageDigest.getInstance("MD5");
						md.update(ambarellaData.toByteArray(), 0, ambarellaData.size());
						byte[] digest = md.digest();
						// BigInteger drops leading zero digits, so the hex is right-aligned in 32
						// characters and the padding spaces become zeros. A digest starting with
						// byte 0x0a yields 0a... rather than a... . The camera's MD5 is compared
						// ignoring case.
						if(String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0').equalsIgnoreCase(ambarellaGetThumbMd5sum)
								&& ambarellaFileIndex > -1 && ambarellaFileIndex < data.medias.size()) {
							SenaCameraMedia media = data.medias.get(ambarellaFileIndex);
							if((media.type & SenaCameraMedia.TYPE_PHOTO) > 0) {
								// photo: jpeg thumbnail
								byte[] thumbBytes = ambarellaData.toByteArray();
								media.bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(thumbBytes));
								// A 16:9 photo with a 4:3 thumbnail is cropped, with height/8
								// passed as the vertical amount: 60 for a 480-pixel-high
								// thumbnail.
								if(media.bitmap != null && SenaCameraMedia.getAspectRatioWith(media.width, media.height) == SenaCameraMedia.ASPECT_RATIO_16_TO_9
										&& SenaCameraMedia.getAspectRatioWith(media.bitmap.getWidth(), media.bitmap.getHeight()) == SenaCameraMedia.ASPECT_RATIO_4_TO_3) {
									media.bitmap = FragmentLivePreview.cropBitmapIn(media.bitmap, 0, media.bitmap.getHeight() / 8);
								}
							} else {
								// video: h264 frame
								ByteBuffer buffer = ByteBuffer.wrap(ambarellaData.toByteArray());
								// The raw frame bytes are also appended to idr3.dat in the app's
								// external files directory.
								File externalFilesDir = MainActivity.context.getExternalFilesDir(null);
								try (FileChannel channel = new FileOutputStream(new File(externalFilesDir, "idr3.dat"), true).getChannel()) {
									int written = channel.write(buffer);
									System.out.println("ByteBuffer \ub0b4\uc6a9\uc774 \ud30c\uc77c\ub85c \uc131\uacf5\uc801\uc73c\ub85c \ucd9c\ub825\ub418\uc5c8\uc2b5\ub2c8\ub2e4. / "
											+ externalFilesDir.getPath() + " / " + written);
								} catch (IOException e) {
									e.printStackTrace();
									System.err.println("\ud30c\uc77c \ucd9c\ub825 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4: " + e.getMessage());
								}
								((Buffer) buffer).flip();
								// The write above moved the buffer's position to its end, so it is
								// flipped back to offset 0 before decoding. Decoding is tried at
								// 576x320, then 864x480, then 360x180, rewinding between tries
								// because a failed decode may have consumed bytes.
								H264Decoder decoder = new H264Decoder();
								Frame frame;
								try {
									frame = decoder.decodeFrame(buffer, Picture.create(576, 320, ColorSpace.YUV420).getData());
								} catch (Exception e) {
									try {
										Log.e("zo", "Exception e : " + e.toString());
										((Buffer) buffer).rewind();
										frame = decoder.decodeFrame(buffer, Picture.create(864, 480, ColorSpace.YUV420).getData());
									} catch (Exception e1) {
										((Buffer) buffer).rewind();
										try {
											frame = decoder.decodeFrame(buffer, Picture.create(360, 180, ColorSpace.YUV420).getData());
										} catch (Exception e2) {
											// no frame: toBitmap gives null, and the list shows its default picture
											frame = null;
										}
										Log.e("zo", "Exception e : " + e1.toString());
									}
								}
								media.bitmap = AndroidUtil.toBitmap(frame);
							}
							if(media.bitmap != null) {
								Log.e("zo", "not null bitmap");
								// Every thumbnail ends as a 160x160 bitmap cut by cropBitmap, and
								// the media fragment is told to redraw.
								media.bitmap = Bitmap.createScaledBitmap(FragmentLivePreview.cropBitmap(media.bitmap), 160, 160, false);
								FragmentMedia.newInstance().sendMessageOfThreadBitmap();
							}
						}
					} catch (NoSuchAlgorithmException e) {
						Log.e("zo", e.toString());
						e.printStackTrace();
					}
					// next thumbnail
					ambarellaFileIndex++;
					// Clearing the channel type lets the watchdog work again if no further
					// thumbnail is requested; a new request sets it again.
					ambarellaDataChannelType = -1;
					callAmbaGetThumb();
				}
				break;
			case HANDLER_AMBARELLA_RESPONSE_CONNECTED:
				// The socket is up: start the session with the shorter first-reply timeout.
				ambaStartSession(ThreadAmbarellaResponseCheck.AMBARELLA_RESPONSE_TIMEOUT_INIT);
				break;
			case CameraSniffer.CAMERA_CHANGE_POWER_OFF:
			case CameraSniffer.CAMERA_CHANGE_WIFI_OFF:
			case CameraSniffer.CAMERA_CHANGE_UI_MODE:
			case CameraSniffer.CAMERA_CHANGE_SETTINGS:
			case CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL:
			case CameraSniffer.CAMERA_CHANGE_RECORDING:
			case CameraSniffer.CAMERA_CHANGE_RECORDING_TIME:
			case CameraSniffer.CAMERA_CHANGE_SD0:
			case CameraSniffer.CAMERA_CHANGE_TAKING_PHOTO:
			case CameraSniffer.CAMERA_CHANGE_VF_START:
			case CameraSniffer.CAMERA_CHANGE_VF_STOP:
				// Camera-side changes, from CameraSniffer or from JSON notifications, go to the
				// fragment of the current mode.
				applyCameraChange(msg.what);
				break;
			default:
				break;
			}

			return;
		}
	};

	public MainActivity() {
		// all fields are initialized by their declarations
	}

    /**
     * Returns the most recently created activity, assigned at the end of onCreate; null before
     * that.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Creates and ensures that the directory exists where media files are stored.
     *
     * @return A File object for the directory where media will be stored
     */
    public static File getDirectoryStoredMedia() {
        // directoryStoredMedia must already be set, since new File(null) throws
        // NullPointerException. The info folder is made with mkdir, so its parent must already
        // exist; before Q that parent is the folder created just above.
        File folderFile = new File(directoryStoredMedia);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        if(MainActivity.getContext()!=null){
            String folderPath;

            // From Q on the info folder lives in the app's external files directory, otherwise
            // inside the stored-media folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folderPath = MainActivity.getContext().getExternalFilesDir(null) + File.separator +
                        MainActivity.getContext().getResources().getString(R.string.info_folder_name);
            }else{
                folderPath = directoryStoredMedia + File.separator +
                        MainActivity.getContext().getResources().getString(R.string.info_folder_name);
            }
            File infoFolderFile = new File(folderPath);
            if(!infoFolderFile.exists()){
                infoFolderFile.mkdir();
            }
        }

        return folderFile;
    }

    /**
     * DhcpInfo holds the address with its first part in the lowest byte, so each shift brings the
     * next part down. An int whose bytes from low to high are 10, 0, 0, 1 prints those four
     * numbers in that order, separated by dots.
     */
    public static String intToIp(int inetInt) {
        return ((inetInt >>> 0) & 0xFF) + "."
                + ((inetInt >>> 8) & 0xFF) + "."
                + ((inetInt >>> 16) & 0xFF) + "."
                + ((inetInt >>> 24) & 0xFF);
    }


    /**
     * Posts a message to the main thread after removing any queued one of the same type, so only
     * the latest is pending. A message removed this way is lost with its obj string, such as the
     * text of an earlier toast.
     */
    public void triggerHandler(int type, String msg) {
        if (handler.hasMessages(type)) {
            handler.removeMessages(type);
        }
        Message message = handler.obtainMessage();
        message.what = type;
        if (msg != null) {
            message.obj = msg;
        }
        handler.sendMessage(message);
    }

    public synchronized void stopThreadAmbarellaResponseCheck() {
        // cancel interrupts the sleep; nulling the field here under the lock means the thread's
        // own cleanup finds another or no watchdog there and leaves it alone.
        if (threadAmbarellaResponseCheck != null) {
            threadAmbarellaResponseCheck.cancel();
            threadAmbarellaResponseCheck = null;
        }
    }

    public synchronized void startThreadAmbarellaResponseCheck() {
        // A running watchdog is replaced rather than reused, so each new command gets a full
        // timeout.
        if (threadAmbarellaResponseCheck != null) {
            stopThreadAmbarellaResponseCheck();
        }
        if (threadAmbarellaResponseCheck == null) {
            threadAmbarellaResponseCheck = new ThreadAmbarellaResponseCheck();
            threadAmbarellaResponseCheck.start();
        }
    }

    public synchronized void startThreadAmbarellaResponseCheck(int timeout) {
        if (threadAmbarellaResponseCheck != null) {
            stopThreadAmbarellaResponseCheck();
        }
        if (threadAmbarellaResponseCheck == null) {
            threadAmbarellaResponseCheck = new ThreadAmbarellaResponseCheck(timeout);
            threadAmbarellaResponseCheck.start();
        }
    }

    /**
     * Only one command thread at a time. Once connected it starts the data thread, which then
     * starts the session.
     */
    public void startThreadAmbarellaCommand() {
        if (threadAmbarellaCommand == null) {
            threadAmbarellaCommand = new ThreadAmbarellaCommand();
            threadAmbarellaCommand.start();
        }
    }

    /**
     * stopThread closes the socket, so the thread's blocked read throws and the thread itself then
     * posts HANDLER_AMBARELLA_RESPONSE_DISCONNECTED.
     */
    public void stopThreadAmbarellaCommand() {
        if (threadAmbarellaCommand != null) {
            threadAmbarellaCommand.stopThread();
            threadAmbarellaCommand = null;
        }
    }

    public void startThreadAmbarellaData() {
        if (threadAmbarellaData == null) {
            threadAmbarellaData = new ThreadAmbarellaData();
            threadAmbarellaData.start();
        }
    }

    public void stopThreadAmbarellaData() {
        if (threadAmbarellaData != null) {
            threadAmbarellaData.stopThread();
            threadAmbarellaData = null;
        }
    }

    /**
     * Called by the data thread once it has connected. With both socket threads present the
     * session starts; if either is gone, everything is torn down and the disconnect is reported.
     */
    public void triggerThreadAmbarellaStatus() {
        if ((threadAmbarellaCommand == null) || (threadAmbarellaData == null)) {
            ambaStopSession();
            stopThreadAmbarellaCommand();
            stopThreadAmbarellaData();
            triggerHandler(HANDLER_AMBARELLA_RESPONSE_DISCONNECTED, null);
        } else {
            ambaStartSession();
        }
    }

    /**
     * The sendMessageOf* methods below each post one handler code through triggerHandler, so they
     * can be called from any thread.
     */
    public void sendMessageOfThreadAmbarellaResposneCheck() {
        triggerHandler(HANDLER_THREAD_AMBARELLA_RESPONSE_CHECK, null);
    }

    public void sendMessageOfAmbarellaGetThumbCheck() {
        triggerHandler(HANDLER_AMBARELLA_GET_THUMB_CHECK, null);
    }

    public void sendMessageOfAmbarellaMakeToast(String message) {
        triggerHandler(HANDLER_AMBARELLA_MAKE_TOAST, message);
    }

    public void sendMessageOfAmbarellaMoveToDashboard() {
        triggerHandler(HANDLER_AMBARELLA_MOVE_TO_DASHBOARD, null);
    }

    public void senaMessageOfAmbarellaMoveToMedia() {
        triggerHandler(HANDLER_AMBARELLA_MOVE_TO_MEDIA, null);
    }

    public void sendMessageOfAmbarellaFragmentSettingsUpdate() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_SETTINGS_UPDATE, null);
    }

    public void sendMessageOfAmbarellaFragmentWifiSettingsUpdate() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_WIFI_SETTINGS_UPDATE, null);
    }

    public void sendMessageOfAmbarellaFragmentSettingItemsUpdate() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_SETTING_ITEMS_UPDATE, null);
    }

    public void sendMessageOfAmbarellaFragmentLivePreviewUpdate() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_UPDATE, null);
    }

    public void sendMessageOfAmbarellaFragmentLivePreviewFinishResume() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_LIVE_PREVIEW_FINISH_RESUME, null);
    }

    public void sendMessageOfAmbarellaFragmentMediaUpdate() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_MEDIA_UPDATE, null);
    }

    public void sendMessageOfAmbarellaFragmentMediaRequestDeleteMedia() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_MEDIA_REQUEST_DELETE_MEDIA, null);
    }

    public void sendMessageOfAmbarellaFragmentRtspMediaPlayerRequestDeleteMedia() {
        triggerHandler(HANDLER_AMBARELLA_FRAGMENT_RTSP_MEDIA_PLAYER_REQUEST_DELETE_MEDIA, null);
    }

    public void sendMessageOfAmbarellaOpenCheckFormatSDCard() {
        triggerHandler(HANDLER_AMBARELLA_OPEN_CHECK_FORMAT_SD_CARD, null);
    }

    public void sendMessageOfAmbarellaOpenWarningDialog(String message) {
        triggerHandler(HANDLER_AMBARELLA_OPEN_WARNING_DIALOG, message);
    }

    public void sendMessageOfHideProgressBar() {
        triggerHandler(HANDLER_HIDE_PROGRESS_BAR, null);
    }

    public void sendMessageOfThreadBitmap() {
        triggerHandler(HANDLER_THREAD_BITMAP, null);
    }

    /**
     * At most one ThreadBitmap runs; the thread nulls this field itself when it finishes.
     */
    public void startThreadBitmap() {
        if (threadBitmap == null) {
            threadBitmap = new ThreadBitmap();
            threadBitmap.start();
        }
    }

    public void stopThreadBitmap() {
        if (threadBitmap != null) {
            threadBitmap.stopThread();
            threadBitmap = null;
        }
    }

    /**
     * ThreadDownload runs only while this field holds it. stopThread only asks it to stop; it
     * checks the request after its current chunk.
     */
    public void startThreadDownload() {
        if (threadDownload == null) {
            threadDownload = new ThreadDownload();
            threadDownload.start();
        }
    }

    public void stopThreadDownload() {
        if (threadDownload != null) {
            threadDownload.stopThread();
            threadDownload = null;
        }
    }

    /**
     * Same remove-then-send pattern as triggerHandler, without an object.
     */
    public void sendMessageOfDownloadStart() {
        if (handler.hasMessages(HANDLER_DOWNLOAD_START)) {
            handler.removeMessages(HANDLER_DOWNLOAD_START);
        }
        Message message = handler.obtainMessage();
        message.what = HANDLER_DOWNLOAD_START;
        handler.sendMessage(message);
    }

    public void sendMessageOfDownloadComplete() {
        if (handler.hasMessages(HANDLER_DOWNLOAD_COMPLETE)) {
            handler.removeMessages(HANDLER_DOWNLOAD_COMPLETE);
        }
        Message message = handler.obtainMessage();
        message.what = HANDLER_DOWNLOAD_COMPLETE;
        handler.sendMessage(message);
    }

    public void sendMessageOfDownloadCancelled() {
        if (handler.hasMessages(HANDLER_DOWNLOAD_CANCELLED)) {
            handler.removeMessages(HANDLER_DOWNLOAD_CANCELLED);
        }
        Message message = handler.obtainMessage();
        message.what = HANDLER_DOWNLOAD_CANCELLED;
        handler.sendMessage(message);
    }

    public void sendMessageOfDownloadFailed() {
        if (handler.hasMessages(HANDLER_DOWNLOAD_FAILED)) {
            handler.removeMessages(HANDLER_DOWNLOAD_FAILED);
        }
        Message message = handler.obtainMessage();
        message.what = HANDLER_DOWNLOAD_FAILED;
        handler.sendMessage(message);
    }

    public void sendMessageOfThreadTimeDownload() {
        if (handler.hasMessages(HANDLER_THREAD_TIME_DOWNLOAD)) {
            handler.removeMessages(HANDLER_THREAD_TIME_DOWNLOAD);
        }
        Message message = handler.obtainMessage();
        message.what = HANDLER_THREAD_TIME_DOWNLOAD;
        handler.sendMessage(message);
    }

    public void sendMessageOfThreadTime() {
        if (handler.hasMessages(HANDLER_THREAD_TIME)) {
            handler.removeMessages(HANDLER_THREAD_TIME);
        }
        Message message = handler.obtainMessage();
        message.what = HANDLER_THREAD_TIME;
        handler.sendMessage(message);
    }

    /**
     * Adopts a camera-reported elapsed time in seconds and restarts the clock thread; ignored
     * unless already recording. With time 75, timeRecording becomes 75000 and uptimeRecording 75 s
     * before now.
     */
    public void setTimeRecording(long time) {
        if (statusCamera == STATUS_CAMERA_RECORDING) {
            uptimeRecording = System.currentTimeMillis() - (time * 1000);
            timeRecording = time * 1000;

            if (threadTime != null) {
                threadTime.stopPlay();
                threadTime = null;
            }
            threadTime = new ThreadTime();
            threadTime.start();
        }
    }


    /**
     * Applies a new camera status. Recording starts the clock from zero only on the change into
     * recording. Standby stops the clock and clears both times. Any other status, such as
     * TAKING_PHOTO, is taken only when not recording.
     */
    public void setStatusCamera(int status) {

        // Any status update implies that the camera link is up.
        statusWifi = STATUS_WIFI_CONNECTED; //Assume wifi is always on

        // AIT cameras need the sniffer; it is started once and kept until disconnect.
        if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            if ((statusWifi == STATUS_WIFI_CONNECTED) && (cameraSniffer == null)) {
                cameraSniffer = new CameraSniffer();
                cameraSniffer.setActivity(this);
                cameraSniffer.start();
            }
        }

        if (status == STATUS_CAMERA_RECORDING) {

            if (statusCamera != STATUS_CAMERA_RECORDING) {
                statusCamera = STATUS_CAMERA_RECORDING;
                uptimeRecording = System.currentTimeMillis();
                timeRecording = 0;
                if (threadTime != null) {
                    threadTime.stopPlay();
                    threadTime = null;
                }
                threadTime = new ThreadTime();
                threadTime.start();
            }
        } else if (status == STATUS_CAMERA_STANDBY) {

            if (statusCamera != STATUS_CAMERA_STANDBY) {
                if (threadTime != null) {
                    threadTime.stopPlay();
                    threadTime = null;
                }
                statusCamera = STATUS_CAMERA_STANDBY;
                uptimeRecording = 0;
                timeRecording = 0;
            }
        } else {
            if (statusCamera != STATUS_CAMERA_RECORDING) {
                statusCamera = status;
            }
        }

    }

    /**
     * Returns null when DHCP info is missing or the gateway is 0.
     */
    public String getGateway() {
        DhcpInfo dhcpInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        if (dhcpInfo != null && dhcpInfo.gateway != 0) {
            return intToIp(dhcpInfo.gateway);
        }
        return null;
    }

    /**
     * Passes the camera IP to ServiceAmbarella in the intent and marks the service as started.
     */
    public void startServiceAmbarella() {
        Intent intent = new Intent(MainActivity.this, ServiceAmbarella.class);
        String cameraIp = CameraCommand.getCameraIp();
        intent.putExtra(getResources().getString(R.string.service_ambarella_camera_ip), cameraIp);
        startService(intent);
        serviceAmbarellaStarted = true;
    }

    /**
     * Only RESULT_OK on DELETE_PERMISSION_REQUEST lets FragmentMedia delete. The Wi-Fi settings
     * result is ignored, and other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case SUBACTIVITY_WIFI_SETTING:
                break;
            case DELETE_PERMISSION_REQUEST:

                if (resultCode == Activity.RESULT_OK) {
                    FragmentMedia.newInstance().deleteMedia();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: before Lollipop an x86 CPU_ABI counts as 64-bit here, since only armeabi
        // prefixes are treated as 32-bit.
        isAPArm64 = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            if (Build.CPU_ABI != null && Build.CPU_ABI.startsWith("armeabi")) {
                isAPArm64 = false;
            }else{
                isAPArm64 = true;
            }
        } else{
            if(Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0){
                isAPArm64 = true;
            }else{
                isAPArm64 = false;
            }
        }

        // permitAll keeps StrictMode from flagging network and disk work on the main thread;
        // socket writes and file deletes do run from handler code.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        // Built before anything reads it; getDirectoryStoredMedia and the download paths depend on
        // it.
        directoryStoredMedia = Environment.getExternalStorageDirectory().getPath()
                + File.separator + getResources().getString(R.string.app_folder_name);

        // Before Q the public folder is created here; from Q on only the info folder is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File folderFile = new File(directoryStoredMedia);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
        }
        {
            String folderPath;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folderPath = getExternalFilesDir(null) + File.separator +
                        getResources().getString(R.string.info_folder_name);
            }else{
                folderPath = directoryStoredMedia + File.separator +
                        getResources().getString(R.string.info_folder_name);
            }
            File folderFile = new File(folderPath);
            if(!folderFile.exists()){
                folderFile.mkdir();
            }
        }
        // Turns HTTP keep-alive off for the process; ThreadBitmap turns it on again when it runs.
        System.setProperty("http.keepAlive", "false");

        // initialize must come before readPreferences, which writes into the data object that
        // initialize creates.
        initialize();

        readPreferences();

        // The views looked up below exist only after setContentView.
        setContentView(R.layout.activity_main);

        rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        llProgressBarHorizontal = (LinearLayout) findViewById(R.id.progress_ll_progress_bar_horizontal);
        progressBarHorizontal = (ProgressBar) findViewById(R.id.progress_bar_horizontal);
        tvProgressBar = (TextView) findViewById(R.id.progress_description);
        llProgressBarCancelDownloading = (LinearLayout) findViewById(R.id.progress_ll_cancel_downloading);
        btProgressBarCancelDownloading = (Button) findViewById(R.id.progress_bt_cancel_downloading);
        // Cancel button. AIT and NOVA downloads stop ServiceDownload and hide the bar at once.
        // JSON-protocol downloads only mark the cancel and ask the camera to stop, and the
        // camera's reply finishes the cancel.
        btProgressBarCancelDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) || (data.getCameraType() == SenaCameraData.CAMERA_TYPE_NOVA)) {
                    showProgressBar(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_downloading_media_cancelling));

                    if (serviceDownloadStarted) {
                        serviceDownloadStarted = false;
                        Intent intent = new Intent(MainActivity.this, ServiceDownload.class);
                        stopService(intent);
                    }

                    hideProgressBar();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                    downloadCancelled = true;
                    ambaCancelFileXfer();
                }

            }
        });


        navigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        restoreActionBar();
        // The first screen is the intro. context is assigned only after this, so getContext is
        // still null during this first selection.
        navigationDrawerFragment.selectItem(MODE_INTRO);

        context = this;
    }

    /**
     * Sends the UI message that fits the current mode after the settings and their values were read
     */
    public void applyAmbarellaResponseAfterGettingSettingsAndSettingValues(){
        // Everything is posted through the handler because this is reached from
        // applyAmbarellaResponse, which runs on the command socket thread for replies read by
        // ThreadAmbarellaCommand.
        switch (mode){
            case MODE_INTRO:
            case MODE_DASHBOARD:
                // Back to dashboard
                sendMessageOfAmbarellaMoveToDashboard();
                // SD card status 3 asks the user to format the card
                if(data.camera.sd0Status == SenaCameraCamera.SD0_FSNOTMATCH)
                    sendMessageOfAmbarellaOpenCheckFormatSDCard();
                break;
            case MODE_SETTINGS:
                sendMessageOfAmbarellaFragmentSettingsUpdate();
                break;
            case MODE_WIFI_SETTINGS:
                sendMessageOfAmbarellaFragmentWifiSettingsUpdate();
                break;
            case MODE_SETTING_ITEMS:
                sendMessageOfAmbarellaFragmentSettingItemsUpdate();
                break;
            case MODE_LIVE_PREVIEW:
                if(FragmentLivePreview.newInstance().resumed)
                    sendMessageOfAmbarellaFragmentLivePreviewUpdate();
                else {
                    sendMessageOfAmbarellaFragmentLivePreviewFinishResume();
                }
                break;
            default:
                sendMessageOfAmbarellaMoveToDashboard();
                break;
        }
    }
    /**
     * Maps a setting id from the camera to its display label by comparing it with resource
     * strings; an unknown id is returned unchanged.
     */
    public String getAmbarellaCameraSettingName(String SettingId){
        if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_photo_mode)))
            return getResources().getString(R.string.photo_mode);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_mode)))
            return getResources().getString(R.string.video_mode);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_resolution)))
            return getResources().getString(R.string.video_resolution);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_timelapse_interval)))
            return getResources().getString(R.string.timelapse_interval);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_loop_recording_interval)))
            return getResources().getString(R.string.loop_recording_interval);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_microphone_gain)))
            return getResources().getString(R.string.video_microphone_gain);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_exposure)))
            return getResources().getString(R.string.exposure);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_white_balance)))
            return getResources().getString(R.string.white_balance);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_digital_effect)))
            return getResources().getString(R.string.digital_effect);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_contrast_level)))
            return getResources().getString(R.string.contrast_level);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_saturation_level)))
            return getResources().getString(R.string.saturation_level);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_sharpness_level)))
            return getResources().getString(R.string.sharpness_level);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_date_caption)))
            return getResources().getString(R.string.date_caption);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_spearker_sound_recording)))
            return getResources().getString(R.string.speaker_sound_recording);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_auto_cam_sleep)))
            return getResources().getString(R.string.auto_cam_sleep);
        else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_date_format)))
            return getResources().getString(R.string.date_format);
        else
            return SettingId;
    }
    /**
     * Maps a setting option to a display label. Unmatched options, and ids without a mapping,
     * return the option text unchanged.
     */
    public String getAmbarellaCameraSettingOptionName(String SettingId, String SettingOption){
        if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_photo_mode))) {
            if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_photo_mode_single)))
                return getResources().getString(R.string.single_shot);
            else if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_photo_mode_burst)))
                return getResources().getString(R.string.burst_shot);
        } else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_video_mode))) {
            if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_video_mode_normal)))
                return getResources().getString(R.string.normal_recording_mode);
            else if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_video_mode_timelapse)))
                return getResources().getString(R.string.timelapse_mode);
            else if(SettingOption.equals(getResources().getString(R.string.ambarella_setting_option_video_mode_loop_record)))
                return getResources().getString(R.string.loop_recording_mode);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_video_resolution))) {
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_3840x2160_30P)))
                return getString(R.string.ambarella_setting_option_video_resolution_3840x2160_30P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_2560x1440_30P)))
                return getString(R.string.ambarella_setting_option_video_resolution_2560x1440_30P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_1920x1080_60P)))
                return getString(R.string.ambarella_setting_option_video_resolution_1920x1080_60P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_1920x1080_30P)))
                return getString(R.string.ambarella_setting_option_video_resolution_1920x1080_30P_name);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_HDR_2560x1440_30P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_HDR_2560x1440_30P_name
                        );
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_HDR_1920x1080_30P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_HDR_1920x1080_30P_name
                        );
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_60P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_60P_name
                        );
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_30P)))
                return
                        getString(
                                R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_30P_name
                        );
        } else if(SettingId.equals(getResources().getString(R.string.ambarella_setting_id_timelapse_interval))) {
            try {
                int timelapseinterval = Integer.parseInt(SettingOption);
                // Timelapse: numbers above 1 take the plural unit, so 5 shows 5 with unit_secs and
                // 1 shows 1 with unit_sec. Non-numeric text falls through unchanged.
                if(timelapseinterval > 1)
                    return String.format("%s%s", SettingOption, getString(R.string.unit_secs));
                else
                    return String.format("%s%s", SettingOption, getString(R.string.unit_sec));
            } catch (Exception e) {}
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_loop_recording_interval))) {
            // Loop interval options end in s and hold seconds, which are converted to whole
            // minutes. 300s gives 5 with unit_mins, 60s gives 1 with unit_min, and 30s gives 0
            // with unit_min through integer division.
            if(SettingOption.endsWith("s")) {
                String secondsText = SettingOption.substring(0, SettingOption.length() - 1);
                try {
                    int minutes = Integer.parseInt(secondsText)/60;
                    if(minutes > 1)
                        return String.format("%d%s", minutes, getString(R.string.unit_mins));
                    else
                        return String.format("%d%s", minutes, getString(R.string.unit_min));
                } catch (Exception e) {}
            }
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_video_microphone_gain))) {
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_low)))
                return getString(R.string.low);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_medium)))
                return getString(R.string.medium);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_high)))
                return getString(R.string.high);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_white_balance))) {
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_auto)))
                return getString(R.string.white_balance_auto);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_sunny)))
                return getString(R.string.white_balance_sunny);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_cloudy)))
                return getString(R.string.white_balance_cloudy);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_clear_blue_sky)))
                return getString(R.string.white_balance_clear_blue_sky);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_white_balance_incandescent)))
                return getString(R.string.white_balance_incandescent);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_digital_effect))) {
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_digital_effect_natural)))
                return getString(R.string.digital_effect_natural);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_digital_effect_vivid)))
                return getString(R.string.digital_effect_vivid);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_digital_effect_bw)))
                return getString(R.string.digital_effect_bw);
        } else if(SettingId.equals(getString(R.string.ambarella_setting_id_sharpness_level))) {
            // Sharpness options are matched against the microphone gain option strings, so they
            // get labels only when they use those same low, medium and high values.
            if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_low)))
                return getString(R.string.low);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_medium)))
                return getString(R.string.medium);
            else if(SettingOption.equals(getString(R.string.ambarella_setting_option_video_microphone_gain_high)))
                return getString(R.string.high);
        } else if (
                SettingId.equals(getString(R.string.ambarella_setting_id_exposure))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_contrast_level))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_sharpness_level))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_date_caption))
                        || SettingId.equals(
                                getString(
                                        R.string.ambarella_setting_id_spearker_sound_recording
                                )
                        )
                        || SettingId.equals(getString(R.string.ambarella_setting_id_auto_cam_sleep))
                        || SettingId.equals(getString(R.string.ambarella_setting_id_date_format))
        ) {}
        return SettingOption;
    }

	/**
	 * Applies one or more JSON replies from the command socket. Replies that arrive together are
	 * cut at each }{ and their braces restored, so {"a":1}{"b":2} becomes {"a":1} and {"b":2}. It
	 * returns false only on a JSON syntax error, which the command thread treats as an incomplete
	 * reply and keeps buffering. A return true from inside a case skips any replies left in the
	 * batch.
	 */
	public boolean applyAmbarellaResponse(String ambaRes)
	{
		// apply response; several JSON objects may arrive back to back
		for (int i = 0; i < ambaRes.split("\\}\\{").length; i++)
		{
			// Runs on the command socket thread when called from ThreadAmbarellaCommand and on the
			// main thread when called from the broadcast receiver, which is why UI work here goes
			// through the handler.
			String jsonStr;
			jsonStr = "";
			if (!ambaRes.split("\\}\\{")[i].startsWith("{"))
			{
				jsonStr += "{";
			}
			jsonStr += ambaRes.split("\\}\\{")[i];
			if (!ambaRes.split("\\}\\{")[i].endsWith("}"))
			{
				jsonStr += "}";
			}

			AmbaResponse ambarella;
			try
			{
				ambarella = new Gson().fromJson(jsonStr, AmbaResponse.class);
			}
			catch (JsonSyntaxException e)
			{
				return false;
			}
			ambarella.log();

			// msg_id selects the case below, and rval 0 means success for every request type
			// handled.
			int msgId = ambarella.getMsgId();
			int rval = ambarella.getRval();

			// Any real reply stops the watchdog; notifications can arrive at any time and do not
			// count as a response.
			if (msgId != ServiceAmbarella.NOTIFICATION_AMBA) // not a notification
			{
				stopThreadAmbarellaResponseCheck();
			}

			switch (msgId)
			{
				// The reply is matched to its request through ambarellaType, the type sent by
				// ambaGetSetting. A clock read in live preview stores cameraTime and continues to
				// the record time; any other outcome returns to the dashboard.
				case ServiceAmbarella.REQUEST_AMBA_GET_SETTING: // get setting
				{
					String getSetting = ambarellaType;
					AmbaResponseGetSetting ambaGetSetting = new Gson().fromJson(jsonStr,
							AmbaResponseGetSetting.class);

					if (rval == 0)
					{
						if (getSetting.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)))
						{
							if (mode == MODE_LIVE_PREVIEW)
							{
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
								try {
									// The clock string uses the same yyyy-MM-dd HH:mm:ss pattern
									// as ambaSetCameraClock; a parse failure keeps the old
									// cameraTime.
									cameraTime = simpleDateFormat.parse(ambaGetSetting.getParam());
								} catch (ParseException e) {
									e.printStackTrace();
								}
								ambaGetRecordTime();
							}
							else
							{
								sendMessageOfAmbarellaMoveToDashboard();
							}
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
					else if (!getSetting.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)))
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
					else if (mode == MODE_LIVE_PREVIEW)
					{
						// a refused clock read goes on as a successful one does, without the time
						ambaGetRecordTime();
					}
					else
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
				}
				break;

				// A successful clock write, the last step of connecting, shows a toast and
				// continues to the record time. In MODE_SETTINGS or MODE_SETTING_ITEMS any other
				// successful write restarts the viewfinder, whose start notification then re-reads
				// the state. A failed write re-reads the record time when it was the clock or came
				// from those two screens.
				case ServiceAmbarella.REQUEST_AMBA_SET_SETTING: // set setting
				{
					String setType = ambarellaType;
					AmbaResponseSetSetting ambaSetSetting = new Gson().fromJson(jsonStr,
							AmbaResponseSetSetting.class);

					if (rval == 0)
					{
						if (ambaSetSetting.getType().equals(
								getResources().getString(R.string.ambarella_setting_id_camera_clock)))
						{
							sendMessageOfAmbarellaMakeToast(getResources().getString(R.string.toast_date_set));
							ambaGetRecordTime();
						}
						else if (mode == MODE_SETTINGS || mode == MODE_SETTING_ITEMS)
						{
							ambaResetVF();
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
					else
					{
						if (setType.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)))
						{
							ambaGetRecordTime();
						}
						else if (mode == MODE_SETTINGS || mode == MODE_SETTING_ITEMS)
						{
							ambaGetRecordTime();
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
				}
				break;

				// The first reply, while data.settings is still empty, builds
				// ambarellaCameraSettings from every key outside the skip list; later replies only
				// update the values of known keys. The options of each setting are then fetched
				// one request at a time, starting at index 0.
				case ServiceAmbarella.REQUEST_AMBA_GET_ALL_CURRENT_SETTINGS: // get all current settings
				{
					if (rval == 0)
					{
						AmbaResponseGetAllCurrentSettings ambaGetAllCurrentSettings = new Gson()
								.fromJson(jsonStr, AmbaResponseGetAllCurrentSettings.class);

						ambaGetAllCurrentSettings.log();

						boolean init;
						// Whether this is the first read is judged by data.settings, which the
						// refresh branch below empties before refetching options.
						if (data.settings.size() > 0)
						{
							init = false;
						}
						else
						{
							init = true;
						}

						ArrayList<HashMap<String, String>> settings = ambaGetAllCurrentSettings
								.getParam();

						// Each entry of param is a map, and every key of every entry is handled
						// the same way.
						for (int j = 0; j < settings.size(); j++)
						{
							HashMap<String, String> setting = settings.get(j);
							Set<String> set = setting.keySet();
							Iterator it = set.iterator();
							while (it.hasNext())
							{
								String key = (String) it.next();
								String value = setting.get(key);

								// Keys in this list never become entries of
								// ambarellaCameraSettings.
								if (key.equals(getResources().getString(R.string.ambarella_setting_id_camera_clock)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_default_setting)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_white_balance)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_sharpness_level)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_contrast_level)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_digital_effect)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_exposure)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_saturation_level)) ||
										key.equals(getResources().getString(R.string.ambarella_setting_id_vignette_correct)))
								{
									// These settings are skipped
								}
								else
								{
									if (init)
									{
										// New settings get their display name now; their options
										// are fetched later.
										SenaAmbarellaCameraSetting ambarellaCameraSetting = new SenaAmbarellaCameraSetting(key, value);
										ambarellaCameraSetting.setName(getAmbarellaCameraSettingName(key));
										ambarellaCameraSettings.add(ambarellaCameraSetting);
									}
									else
									{
										Log.i("zo", "        2. key=" + key + "/value=" + value);
										for (int index=0; index<ambarellaCameraSettings.size(); index++)
										{
											SenaAmbarellaCameraSetting ambarellaCameraSetting = ambarellaCameraSettings.get(index);
											if (ambarellaCameraSetting.getKey().equals(key))
											{

												Log.e("zo", "" + ambarellaCameraSetting.getSettingId(this));
												// Known keys take the new value; keys first seen in
												// a later reply are not added.
												ambarellaCameraSetting.setValue(value);
											}
										}
									}
								}
							}
						}

						// A notification-triggered read continues to camera status, whose handler
						// then reports CAMERA_CHANGE_SETTINGS.
						if (ambarellaNotificationRequest == ServiceAmbarella.NOTIFICATION_AMBA_GET_ALL_CURRENT_SETTINGS)
						{
							ambaGetCameraStatus();
						}
						else
						{
							if (init)
							{
								if (ambarellaCameraSettings.size() > 0)
								{
									ambarellaCameraSettingIndexSelected = 0;
									ambaGetSingleSettingOptions();
								}
								else
								{
									// A camera that reports no usable settings is treated as not
									// answering.
									sendMessageOfThreadAmbarellaResposneCheck();
								}
							}
							else
							{
								// Refresh: the options of every setting are cleared and fetched
								// again, and data.settings is rebuilt when the last one arrives.
								data.settings.clear();
								for (int j=0; j<ambarellaCameraSettings.size(); j++) {
									ambarellaCameraSettings.get(j).clearOptions();
								}
								ambarellaCameraSettingIndexSelected = 0;
								ambaGetSingleSettingOptions();
							}
						}
					}
					else if (ambarellaNotificationRequest == ServiceAmbarella.NOTIFICATION_AMBA_GET_ALL_CURRENT_SETTINGS)
					{
						// A failed notification-triggered read is dropped quietly; a failed
						// connect-time read disconnects.
						ambarellaNotificationRequest = -1;
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				case ServiceAmbarella.REQUEST_AMBA_FORMAT_SD_CARD: // format SD card
					if (rval == 0)
					{
						sendMessageOfAmbarellaOpenWarningDialog(
								getResources().getString(R.string.dialog_message_format_sd_card_completed));
					}
					// The completion dialog needs rval 0; the re-read and routing happen either
					// way, as in the AIT format reply.
					if (mode == MODE_SETTINGS)
					{
						ambaGetRecordTime();
					}
					else if (mode == MODE_DASHBOARD)
					{
						sendMessageOfHideProgressBar();
					}
					else
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
					break;

				// Notifications arrive unasked and never stop the watchdog. Most either refresh
				// state through an ambaNotification* request or post a CAMERA_CHANGE_* code for
				// applyCameraChange.
				case ServiceAmbarella.NOTIFICATION_AMBA: // notification
				{
					AmbaNotification ambaNotification = new Gson().fromJson(jsonStr,
							AmbaNotification.class);
					ambaNotification.log();

					String notificationType = ambaNotification.getType();
					if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_starting_video_record)))
					{
						ambaNotificationGetRecordTime();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_video_record_complete)))
					{
						ambaNotificationGetRecordTime();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_photo_taken)))
					{

					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_capture_start)))
					{
						// Continuous capture and burst start mark the camera as taking a photo,
						// which puts up a blocking progress bar until the matching stop or
						// complete notification.
						setStatusCamera(STATUS_CAMERA_TAKING_PHOTO);
						triggerHandler(CameraSniffer.CAMERA_CHANGE_TAKING_PHOTO, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_capture_stop)))
					{
						setStatusCamera(STATUS_CAMERA_STANDBY);
						triggerHandler(CameraSniffer.CAMERA_CHANGE_TAKING_PHOTO, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_burst_start)))
					{
						setStatusCamera(STATUS_CAMERA_TAKING_PHOTO);
						triggerHandler(CameraSniffer.CAMERA_CHANGE_TAKING_PHOTO, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_continue_burst_complete)))
					{
						setStatusCamera(STATUS_CAMERA_STANDBY);
						triggerHandler(CameraSniffer.CAMERA_CHANGE_TAKING_PHOTO, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_piv_taken)))
					{

					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_low_battery_warning)))
					{
						// batteryLevel carries the power source in its hundreds, with 200 added
						// for the adapter. Low battery keeps that part, capped at 200, and
						// replaces the percentage with param: 245 with param 10 gives 210, while
						// 80 or 100 gives a leftSide of 0 and just 10.
						int leftSide = 0;
						if (data.camera.batteryLevel > 100)
						{
							leftSide = data.camera.batteryLevel / 100;
						}
						if (leftSide > 2)
						{
							leftSide = 2;
						}
						AmbaNotificationParamInt ambaNotificationParamInt = new Gson().fromJson(jsonStr,
								AmbaNotificationParamInt.class);

						data.camera.batteryLevel = 100 * leftSide + ambaNotificationParamInt.getParam();
						triggerHandler(CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_timelapse_video_status)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_changed_current_setting)))
					{
						// Timelapse status and setting changes both re-read all settings.
						ambaNotificationGetAllCurrentSettings();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_camera_connect_to_pc)))
					{
						// Connecting the camera to a PC is handled like a power-off, as is a
						// forced disconnect below.
						triggerHandler(CameraSniffer.CAMERA_CHANGE_POWER_OFF, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_camera_connect_to_charger)))
					{
						// Charger connected: any hundreds already present are removed and 200 is
						// added, so 150 becomes 250 and 230 stays 230.
						if (data.camera.batteryLevel >= 200)
						{
							data.camera.batteryLevel -= 200;
						}
						else if (data.camera.batteryLevel > 100)
						{
							data.camera.batteryLevel -= 100;
						}
						data.camera.batteryLevel += 200;
						triggerHandler(CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_camera_disconnected_from_usb)))
					{

					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_vf_start)))
					{
						triggerHandler(CameraSniffer.CAMERA_CHANGE_VF_START, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_vf_stop)))
					{
						triggerHandler(CameraSniffer.CAMERA_CHANGE_VF_STOP, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_storage_runout)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_storage_io_error)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_card_removed)) ||
							notificationType.equals(
									getResources().getString(R.string.ambarella_notification_card_inserted)))
					{
						// Card and storage events re-read camera status with the SD0 flag set, so
						// the reply posts CAMERA_CHANGE_SD0.
						ambaNotificationGetSD0();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_muxer_file_size_limit)))
					{
						ambaNotificationGetSD0();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_cannot_issue_piv)))
					{
						ambaNotificationGetSD0();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_force_disconnect)))
					{
						triggerHandler(CameraSniffer.CAMERA_CHANGE_POWER_OFF, null);
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_get_file_fail)))
					{
						// A failed file transfer only hides the bar.
						sendMessageOfHideProgressBar();
					}
					else if (notificationType.equals(
							getResources().getString(R.string.ambarella_notification_get_file_complete)))
					{
						// End of a file sent on the data socket. For a media download the result
						// is checked against the expected size; otherwise the transfer was the
						// preview photo, which is closed and opened in a viewer.
						if (ambarellaDataChannelType == ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_FILE)
						{
							ambarellaDataChannelType = -1;
							
							// Cancelled mid-file: the partial copy is removed and its counters
							// cleared, and the cancelled result is posted unless completeDownload
							// has already shown it.
							if (downloadCancelled)
							{
								closeDownloadFileOutputStream();

								if (downloadFile != null && downloadFile.exists())
								{
									downloadFile.delete();
								}
								else
								{
									if (descriptor != null)
									{
										try
										{
											descriptor.close();
											getContentResolver().delete(item, null, null);
										}
										catch (Exception e)
										{

										}
									}
								}

								downloadFile = null;
								downloadBitsAtIndex = 0;
								downloadBitsCompletedAtIndex = 0;
								// downloadIndex -1 makes a later downloadMedia search again from
								// the first media.
								downloadIndex=-1;

								if (!downloadCancelPerformed)
								{
									sendMessageOfDownloadCancelled();
									return true;
								}
								break;
							}

							long bitsSent = 0;
							// The byte count is cut out of the raw text instead of parsed by Gson.
							// The pattern is 23 characters long, so the substring starts right
							// after "bytes sent":. One character on each side is dropped before
							// the closing brace, so a quoted value such as "1234"} gives 1234.
							// paramIndex is never 0 because jsonStr always starts with "{". When the pattern
							// is absent, bitsSent stays 0.
							int paramIndex = jsonStr.indexOf("\"param\":" + "[" + "{" + "\"bytes sent\":");
							if (paramIndex > 0)
							{
								String bytesSentText = jsonStr.substring(paramIndex + 23);
								int braceIndex = bytesSentText.indexOf("}");
								bytesSentText = bytesSentText.substring(1, braceIndex - 1);
								bitsSent = Long.parseLong(bytesSentText);
							}

							// The camera sent the whole file; what remains is to wait until the
							// data thread has written all of it.
							if (bitsSent == downloadBitsAtIndex)
							{
								// Wait up to 20 x 100 ms for the written bytes to catch up
								int count = 0;
								while (bitsSent != downloadBitsCompletedAtIndex)
								{
									if (count < 20)
									{
										count++;
										try
										{
											Thread.sleep(100);
										}
										catch (Exception e)
										{

										}
									}
									else
									{
										// Still short after two seconds: the partial copy is
										// removed and downloadIndex stepped back by one, so
										// downloadMedia, which searches from downloadIndex + 1,
										// retries the same media. At index 4 the index becomes 3
										// and the search starts again at 4.
										closeDownloadFileOutputStream();
										
										if (downloadFile != null && downloadFile.exists())
										{
											downloadFile.delete();
										}
										else
										{
											if (descriptor != null)
											{
												try
												{
													descriptor.close();
													getContentResolver().delete(item, null, null);
												}
												catch (Exception e)
												{

												}
											}
										}

										downloadFile = null;
										downloadBitsAtIndex = 0;
										downloadBitsCompletedAtIndex = 0;

										downloadIndex--;
										if (downloadIndex < -1)
										{
											downloadIndex = -1;
										}


										downloadMedia();
										return true;
									}
								}

								// Written in full: the counters advance, and an info file with
								// type, time, running time and thumbnail is stored in the info
								// folder.
								closeDownloadFileOutputStream();
								downloadFile = null;

								downloadCountCompleted++;
								downloadBitsCompleted += downloadBitsAtIndex;
								downloadBitsAtIndex = 0;

								if (downloadIndex > -1 && downloadIndex < data.medias.size())
								{
									SenaCameraMedia media = data.medias.get(downloadIndex);

									if (directoryStoredMedia != null)
									{
										String ambarellaFileName = media.ambarellaFileName;
										String path = "";
										String infoFolder;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
										{
											infoFolder = getContext().getExternalFilesDir(null)
													+ File.separator
													+ getResources().getString(R.string.info_folder_name);
											// The info file takes the media's file name with its
											// extension replaced, so CLIP01.MP4 gives CLIP01 plus
											// the info extension.
											path = infoFolder
													+ File.separator
													+ ambarellaFileName.substring(0, ambarellaFileName.lastIndexOf("."))
													+ "."
													+ getResources().getString(R.string.info_file_extension);

										}
										else
										{
											infoFolder = directoryStoredMedia + File.separator
													+ getResources().getString(R.string.info_folder_name);
											path = infoFolder
													+ File.separator
													+ ambarellaFileName.substring(0, ambarellaFileName.lastIndexOf("."))
													+ "."
													+ getResources().getString(R.string.info_file_extension);
										}
										String type = Integer.toString(media.type);
										String runningTime = Float.toString(media.runningTime);
										String bitmapString = "";
										if (media.bitmap != null)
										{
											bitmapString = ServiceDownload.bitMapToString(media.bitmap);
										}
										// The name comes from the camera, so the info file is
										// written only when its canonical path stays inside the
										// info folder.
										if (isInsideFolder(infoFolder, path))
										{
											FragmentMedia.writeTypeRunningTimeBitmap(path, type, media.time, runningTime, bitmapString);
										}
									}
								}
								// Moves on to the next selected media; return skips any other
								// replies in the same batch.
								downloadMedia();
								return true;
							}
							else
							{
								// The camera reported a different byte count: the copy is removed
								// and the download fails as a whole.
								closeDownloadFileOutputStream();

								if (downloadFile != null && downloadFile.exists())
								{
									downloadFile.delete();
								}
								else
								{
									if (descriptor != null)
									{
										try
										{
											descriptor.close();
											getContentResolver().delete(item, null, null);
										}
										catch (Exception e)
										{

										}
									}
								}

								downloadFile = null;

								sendMessageOfDownloadFailed();
							}
						}
						else
						{
							// Preview photo finished. Q and later open the MediaStore item,
							// earlier versions the file under the info folder, both as image/jpeg.
							ambarellaDataChannelType = -1;
							closeDownloadFileOutputStream();

							sendMessageOfHideProgressBar();

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(item, "image/jpeg");
								FragmentMedia media = FragmentMedia.newInstance();
								media.startActivity(intent);
							}
							else
							{
								String download_path = directoryStoredMedia + File.separator
										+ context.getResources().getString(R.string.info_folder_name)
										+ File.separator
										+ context.getResources().getString(R.string.ambarella_photo_media_file_name);

								File file = new File(download_path);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
								FragmentMedia.newInstance().startActivity(intent);
							}
						}
					}
				}
				break;

				case ServiceAmbarella.REQUEST_AMBA_GET_SINGLE_SETTING_OPTIONS: // single setting options
				{
					AmbaResponseGetSingleSettingOptions ambaGetSingleSettingOptions = new Gson().fromJson(jsonStr,
							AmbaResponseGetSingleSettingOptions.class);

					// Appends the options and their labels to the setting being fetched. It then
					// requests the next setting's options, or after the last one rebuilds
					// data.settings with its values and routes by mode. An index out of range is
					// treated as no answer.
					if (ambarellaCameraSettingIndexSelected > -1 && ambarellaCameraSettingIndexSelected < ambarellaCameraSettings.size())
					{
						SenaAmbarellaCameraSetting ambarellaCameraSetting = ambarellaCameraSettings.get(ambarellaCameraSettingIndexSelected);
						ArrayList<String> options = ambaGetSingleSettingOptions.getOptions();
						for (int j=0; j<options.size(); j++)
						{
							ambarellaCameraSetting.getOptions().add(options.get(j));
							ambarellaCameraSetting.getOptionsName().add(getAmbarellaCameraSettingOptionName(ambarellaCameraSetting.getKey(), options.get(j)));
						}
						ambarellaCameraSetting.resetOnOffSwitch(this);

						if (ambarellaCameraSettingIndexSelected < ambarellaCameraSettings.size()-1)
						{
							ambarellaCameraSettingIndexSelected++;
							ambaGetSingleSettingOptions();
						}
						else
						{
							// These two calls turn ambarellaCameraSettings into data.settings and
							// its current values before the UI is told.
							data.setAmbarellaSettings();
							data.setAmbarellaSettingValues();
							applyAmbarellaResponseAfterGettingSettingsAndSettingValues();
						}

					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				// Identifies the model. The brand must contain a fixed lowercase word and the
				// model must equal one of five known names, ignoring case; anything else is
				// treated as no answer. A known model gets its numeric id from resources, or -1 if
				// that string is not a number.
				case ServiceAmbarella.REQUEST_AMBA_GET_DEVICE_INFO: // device info
				{
					if (rval == 0)
					{
						AmbaResponseGetDeviceInfo ambaDeviceInfo = new Gson().fromJson(jsonStr,
								AmbaResponseGetDeviceInfo.class);

						String brand = ambaDeviceInfo.getBrand();
						if (brand.toLowerCase().contains("sena"))
						{
							String model = ambaDeviceInfo.getModel();
							if (model.equalsIgnoreCase(getResources().getString(R.string.l0c_evo)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.l0c_evo_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.l0c_evo), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_10C_EVO;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.r1_pro)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.r1_pro_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.r1_pro), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_R1_PRO;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.kca_hx7c)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.kca_hx7c_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.kca_hx7c), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_KCA_HX7C;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.camera_50c)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.camera_50c_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.camera_50c), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_50C;
							}
							else if (model.equalsIgnoreCase(getResources().getString(R.string.hd_50c)))
							{
								int id = -1;
								try
								{
									id = Integer.parseInt(getResources().getString(R.string.hd_50c_id));
								}
								catch (Exception e)
								{

								}

								data.camera = new SenaCameraCamera(getResources().getString(R.string.hd_50c), id,
										ambaDeviceInfo.getFWVersion());
								data.cameraIndexSelected = SenaCameraData.CAMERA_INDEX_HD50C;
							}
							else
							{
								sendMessageOfThreadAmbarellaResposneCheck();
								return true;
							}

							// The Wi-Fi band string is compared with resource values; any other
							// string is stored as unknown.
							String wifiChannel = ambaDeviceInfo.getWifiChannel();
							if (wifiChannel.equalsIgnoreCase(
									getResources().getString(R.string.wifi_channel_24g)))
							{
								data.camera.wifiChannel = SenaCameraCamera.WIFI_CHANNEL_24G;
							}
							else if (wifiChannel.equalsIgnoreCase(
									getResources().getString(R.string.wifi_channel_50g)))
							{
								data.camera.wifiChannel = SenaCameraCamera.WIFI_CHANNEL_50G;
							}
							else
							{
								data.camera.wifiChannel = SenaCameraCamera.WIFI_CHANNEL_UNKNOWN;
							}

							// Next step of connecting: write the phone's clock to the camera.
							ambaSetCameraClock();
						}
						else
						{
							sendMessageOfThreadAmbarellaResposneCheck();
							return true;
						}
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				// The level is applied only on success, but routing by mode runs either way. The
				// adapter adds 200, the same encoding the notification handlers keep.
				case ServiceAmbarella.REQUEST_AMBA_GET_BATTERY_LEVEL: // battery level
				{
					if (rval == 0)
					{
						AmbaResponseGetBatteryLevel ambaBatteryLevel = new Gson().fromJson(jsonStr,
								AmbaResponseGetBatteryLevel.class);
						data.camera.batteryLevel = ambaBatteryLevel.getParam();
						if (getResources().getString(R.string.ambarella_power_source_adapter)
								.equals(ambaBatteryLevel.getType()))
						{
							data.camera.batteryLevel += 200;
						}
					}

					if (mode == MODE_INTRO || mode == MODE_DASHBOARD)
					{
						ambaGetAllCurrentSettings();
					}
					else if (mode == MODE_SETTINGS || mode == MODE_WIFI_SETTINGS || mode == MODE_SETTING_ITEMS)
					{
						ambaGetWifiSetting();
					}
					else if (mode == MODE_LIVE_PREVIEW)
					{
						if (FragmentLivePreview.newInstance().resumed)
						{
							sendMessageOfAmbarellaFragmentLivePreviewUpdate();
						}
						else
						{
							ambaGetAllCurrentSettings();
						}
					}
					else
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
				}
				break;

				// Connection sequence on this protocol: START_SESSION gives the token, then
				// SET_CLNT_INFO, GET_DEVICE_INFO, the clock write, GET_RECORD_TIME and
				// GET_CAMERA_STATUS. On the dashboard it ends with all settings and their options.
				case ServiceAmbarella.REQUEST_AMBA_START_SESSION: // start session
					if (rval == 0)
					{
						AmbaResponseStartSession ambaUuid = new Gson().fromJson(jsonStr,
								AmbaResponseStartSession.class);
						// Every later command carries this token.
						ambarellaToken = ambaUuid.getParam();

						ambaSetClntInfo();
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
					break;

				case ServiceAmbarella.REQUEST_AMBA_SET_CLNT_INFO:
					if (rval == 0)
					{
						ambaGetDeviceInfo();
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
					break;

				// Photo replies only hide the bar, whatever the result.
				case ServiceAmbarella.REQUEST_AMBA_TAKE_PHOTO:
					if (rval == 0)
					{
						sendMessageOfHideProgressBar();
						return true;
					}
					else
					{
						sendMessageOfHideProgressBar();
					}
					break;

				// The reply announces the size and MD5 of the thumbnail sent on the data socket.
				// The two sockets are independent, so the bytes may be complete before this reply
				// arrives, and posting the check here covers that case. A refused thumbnail moves
				// on to the next file.
				case ServiceAmbarella.REQUEST_AMBA_GET_THUMB: // get thumbnail
				{
					if (rval == 0)
					{
						AmbaResponseGetThumb ambaGetThumb = new Gson().fromJson(jsonStr, AmbaResponseGetThumb.class);
						ambarellaGetThumbSize = ambaGetThumb.getSize();
						ambarellaGetThumbMd5sum = ambaGetThumb.getMd5sum();

						sendMessageOfAmbarellaGetThumbCheck();
					}
					else
					{
						ambarellaFileIndex++;
						callAmbaGetThumb();
					}
				}
				break;

				// Fills size, date, duration and resolution of one media, then asks for the next
				// media without a bitmap. When none is left, or the reply failed, the media screen
				// resets the folder walk and starts fetching thumbnails.
				case ServiceAmbarella.REQUEST_AMBA_GET_MEDIA_INFO: // get media info
				{
					Log.e("zo", "GET MEDAI INFO START");
					boolean callReadDone = true;
					if (rval == 0)
					{
						AmbaResponseGetMediaInfo ambaGetMediaInfo = new Gson().fromJson(jsonStr,
								AmbaResponseGetMediaInfo.class);

						// The index can be out of range if the list changed meanwhile; only the
						// search below runs then.
						if (ambarellaFileIndex > -1 && ambarellaFileIndex < data.medias.size()) {
							Log.e("zo", "GET MEDAI INFO START 2");
							SenaCameraMedia media = data.medias.get(ambarellaFileIndex);
							media.size = ambaGetMediaInfo.getSize();
							media.time = ambaGetMediaInfo.getDate();
							media.runningTime = ambaGetMediaInfo.getDuration();

							String resolution = ambaGetMediaInfo.getResolution();
							// Resolution is WxH with either case of x. 1920x1080 gives width 1920
							// and height 1080, and text that does not split into two parts leaves
							// both unchanged.
							String[] resolutions = resolution.split("x");
							if (resolutions.length == 1) {
								resolutions = resolution.split("X");
							}
							if (resolutions.length == 2) {
								try {
									media.width = Integer.parseInt(resolutions[0]);
								} catch (Exception e) {

								}
								try {
									media.height = Integer.parseInt(resolutions[1]);
								} catch (Exception e) {

								}
							}
							Log.e("zo", "GET MEDAI INFO : " + ambarellaFileIndex + " / " + data.medias.size() + " / " + media.size);
						}

						// The search starts after the current index; -1 means none are left, and
						// the final step below runs.
						if (ambarellaFileIndex < data.medias.size() - 1)
						{
							// Look for the next media without a bitmap
							int index = ambarellaFileIndex + 1;
							ambarellaFileIndex = -1;
							for (; index<data.medias.size(); index++) {
								if (data.medias.get(index).bitmap == null) {
									ambarellaFileIndex = index;
									break;
								}
							}

							if (ambarellaFileIndex != -1) {
								callReadDone = false;
								ambaGetMediaInfo(data.medias.get(ambarellaFileIndex).name);
							}

						}
					}

					if (callReadDone) {
						try {
							if (mode == MODE_MEDIA)
							{
								// Indices and folder lists are reset so the next LS walk starts
								// clean, and thumbnails are requested from media 0.
								ambarellaFolderIndex = 0;
								ambarellaFileIndex = 0;
								data.ambaMediaFolders.clear();
								data.ambaMediaFiles.clear();

								sendMessageOfAmbarellaFragmentMediaUpdate();

								Log.e("zo", "Call Amba Get Thumb");
								callAmbaGetThumb();
							}
							else
							{
								sendMessageOfHideProgressBar();
							}
						} catch (Exception e) {
							Log.e("zo", e.toString());
						}
					}
				}
				break;

				case ServiceAmbarella.REQUEST_AMBA_DELETE_FILE: // delete file
					if (mode == MODE_MEDIA)
					{
						sendMessageOfAmbarellaFragmentMediaRequestDeleteMedia();
					}
					else if (mode == MODE_RTSP_MEDIA_PLAYER)
					{
						sendMessageOfAmbarellaFragmentRtspMediaPlayerRequestDeleteMedia();
					}
					else
					{
						senaMessageOfAmbarellaMoveToMedia();
					}
					break;

				// Lists the camera's folders in a fixed walk: the DCIM root, each DCIM subfolder,
				// the EVENT root and each EVENT subfolder, collecting file names on the way. With
				// DCIM folders A and B the requests are DCIM, DCIM/A, DCIM/B, EVENT, then each
				// EVENT folder. When the walk ends the media list is built from the collected
				// names.
				case ServiceAmbarella.REQUEST_AMBA_LS: // list directory
				{
					String ambarellaParamOrig;
					if (ambarellaParam != null)
					{
						ambarellaParamOrig = ambarellaParam;
					}
					else
					{
						ambarellaParamOrig = "";
					}
					Log.e("cjy", "REQUEST AMBA LS Param : " + ambarellaParamOrig);

					// Listing the DCIM root restarts the walk with empty lists.
					if (ambarellaParamOrig.equals("/tmp/SD0/DCIM/"))
					{
						data.ambaMediaFolders.clear();
						data.ambaMediaFiles.clear();
					}

					// Stays true only when this reply ends the walk or the request failed; every
					// branch that sends another LS clears it.
					boolean callAmbaGetThumb;
					callAmbaGetThumb = true;
					
					if (rval == 0)
					{
						AmbaResponseLS ambaLS = new Gson().fromJson(jsonStr, AmbaResponseLS.class);
						ambaLS.log();

						if (ambarellaParamOrig.equals("/tmp/SD0/DCIM/"))
						{
							Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 1");
							data.ambaMediaFolders = ambaLS.getFolders();
							if (data.ambaMediaFolders.size() > 0)
							{
								Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 2");
								ambarellaFolderIndex = 0;
								ambarellaFileIndex = 0;

								ambaLS("/tmp/SD0/DCIM/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
							else
							{
								ambaLS("/tmp/SD0/EVENT/");
								callAmbaGetThumb = false;
							}
						}
						else if (ambarellaParamOrig.equals("/tmp/SD0/EVENT/"))
						{
							Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING) 1");
							data.ambaMediaFolders.clear();
							data.ambaMediaFolders = ambaLS.getFolders();
							if (data.ambaMediaFolders.size() > 0)
							{
								Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING) 2");
								ambarellaFolderIndex = 0;
								ambarellaFileIndex = 0;

								ambaLS("/tmp/SD0/EVENT/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
							else
							{
								if (data.ambaMediaFiles.size() <= 0) {
									ArrayList<String> mediaFiles = ambaLS.getFiles(ambarellaParamOrig);

									if (mediaFiles.size() > 0) {
										data.ambaMediaFiles.addAll(mediaFiles);
									}
								}

								Log.e("cjy", "ambarellaParamOrig.equals(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY_VIDEO_TAGGING) 3");
								data.setMediasFromAmbaMediaFiles();
							}
						}
						else if (ambarellaParamOrig.startsWith("/tmp/SD0/DCIM/"))
						{
							Log.e("cjy", "ambarellaParamOrig.startsWith(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 1");
							ArrayList<String> mediaFiles = ambaLS.getFiles(ambarellaParamOrig);
							data.ambaMediaFiles.addAll(mediaFiles);

							Log.e("zo", "AMBA_MEDIA_LIST_DIRECTORY : " + ambarellaFolderIndex + " / " + data.ambaMediaFolders.size());

							if (ambarellaFolderIndex < data.ambaMediaFolders.size() - 1)
							{
								Log.e("cjy", "ambarellaParamOrig.startsWith(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 2");
								ambarellaFolderIndex++;

								ambaLS("/tmp/SD0/DCIM/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
							else
							{
								Log.e("cjy", "ambarellaParamOrig.startsWith(SenaCameraMedia.AMBA_MEDIA_LIST_DIRECTORY) 3");
								ambaLS("/tmp/SD0/EVENT/");
								callAmbaGetThumb = false;
							}
						}
						else
						{
							Log.e("cjy", "else 1");
							ArrayList<String> mediaFiles = ambaLS.getFiles(ambarellaParamOrig);

							data.ambaMediaFiles.addAll(mediaFiles);

							if (ambarellaFolderIndex < data.ambaMediaFolders.size() - 1)
							{
								Log.e("cjy", "else 2");
								ambarellaFolderIndex++;

								ambaLS("/tmp/SD0/EVENT/"
										+ data.ambaMediaFolders.get(ambarellaFolderIndex));
								callAmbaGetThumb = false;
							}
							else
							{
								Log.e("cjy", "else 3");
								data.setMediasFromAmbaMediaFiles();
							}
						}
					}

					if (callAmbaGetThumb)
					{
						if (mode == MODE_MEDIA)
						{
							if (data.medias.size() > 0)
							{
								Log.e("zo", "File Read Complete");
								ambarellaFileIndex = -1;
								for (int j = 0; j < data.medias.size(); j++)
								{
									if (data.medias.get(j).bitmap == null)
									{
										ambarellaFileIndex = j;
										break;
									}
								}

								if (ambarellaFileIndex == -1)
								{
									if (mode == MODE_MEDIA)
									{
										ambarellaFolderIndex = 0;
										ambarellaFileIndex = 0;
										data.ambaMediaFolders.clear();
										data.ambaMediaFiles.clear();

										sendMessageOfAmbarellaFragmentMediaUpdate();

										Log.e("zo", "File Read Complete / Call Amba Get Thumb");
										callAmbaGetThumb();
									}
									else
									{
										Log.i("zo", "7");
										sendMessageOfHideProgressBar();
									}
								}
								else
								{
									Log.e("zo", "File Read Complete / GET MEDIA INFO");
									ambaGetMediaInfo(data.medias.get(ambarellaFileIndex).name);
								}
							}
							else
							{
								Log.e("zo", "File Read Failed");
								sendMessageOfHideProgressBar();
							}
						}
						else
						{
							sendMessageOfHideProgressBar();
						}
					}
				}
				break;

				case ServiceAmbarella.REQUEST_AMBA_GET_FILE: // get file
					try
					{
						if (rval == 0)
						{
							if (ambarellaDataChannelType == ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_FILE)
							{
								AmbaResponseGetFile ambaGetFile = new Gson().fromJson(jsonStr,
										AmbaResponseGetFile.class);
								ambaGetFile.log();

								if (downloadIndex > -1 && downloadIndex < data.medias.size())
								{
									SenaCameraMedia media = data.medias.get(downloadIndex);
									if (media.size != ambaGetFile.getSize())
									{
										closeDownloadFileOutputStream();
										if (downloadFile != null && downloadFile.exists())
										{
											downloadFile.delete();
										}
										else
										{
											if (descriptor != null)
											{
												descriptor.close();
												Log.e("zo", "REQUEST_AMBA_GET_FILE : " + item.toString());
												getContentResolver().delete(item, null, null);
											}
										}
										downloadFile = null;
										Log.i("zo", "          sendMessageOfDownloadFaild:222]"
												+ media.size + "/" + ambaGetFile.getSize());
										sendMessageOfDownloadFailed();
									}
								}
							}
						}
						else
						{
							closeDownloadFileOutputStream();
							if (downloadFile != null && downloadFile.exists())
							{
								downloadFile.delete();
							}
							else
							{
								if (descriptor != null)
								{
									descriptor.close();
									Log.e("zo", "REQUEST_AMBA_GET_FILE : " + item.toString());
									getContentResolver().delete(item, null, null);
								}
							}
							downloadFile = null;

							if (ambarellaDataChannelType == ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_FILE)
							{
								Log.i("zo", "          sendMessageOfDownloadFaild:333");
								sendMessageOfDownloadFailed();
							}
							else
							{
								Log.i("zo", "hide Progress Bar");
								sendMessageOfHideProgressBar();
							}
						}
					}
					catch (Exception e)
					{
						Log.e("zo", e.toString());
						e.printStackTrace();
					}
					break;

				case ServiceAmbarella.REQUEST_AMBA_CANCEL_FILE_XFER: // download cancel
					if (rval == 0)
					{
						closeDownloadFileOutputStream();
						if (downloadFile != null && downloadFile.exists())
						{
							downloadFile.delete();
						}
						else
						{
							if (descriptor != null)
							{
								try
								{
									descriptor.close();
									getContentResolver().delete(item, null, null);
								}
								catch (Exception e)
								{

								}
							}
						}
						downloadFile = null;

						downloadMedia();
					}
					else
					{
						downloadCancelled = false;
					}
					break;

				case ServiceAmbarella.REQUEST_AMBA_GET_CAMERA_STATUS: // camera status
				{
					if (rval == 0)
					{
						ArrayList<HashMap<String, String>> statuses = new Gson().fromJson(jsonStr,
								AmbaResponseGetCameraStatus.class).getParam();
						data.camera.batteryLevel = 0;

						for (int j = 0; j < statuses.size(); j++)
						{
							HashMap<String, String> status = statuses.get(j);
							for (String key : status.keySet())
							{
								String value = status.get(key);

								if (key.equals(getResources().getString(R.string.ambarella_get_status_status)))
								{
									// not used
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_status)))
								{
									if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_no_card)))
									{
										data.camera.sd0Status = SenaCameraCamera.SD0_NONE;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_write_protected)))
									{
										data.camera.sd0Status = SenaCameraCamera.SD0_ERROR;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_full)))
									{
										if (data.camera.sd0Status != SenaCameraCamera.SD0_CARD_FULL)
										{
											data.camera.sd0Status = SenaCameraCamera.SD0_CARD_FULL;
											sendMessageOfAmbarellaOpenWarningDialog(
													getResources().getString(R.string.dialog_message_sd_card_full));
										}
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_fragment)))
									{
										data.camera.sd0Status = SenaCameraCamera.SD0_ERROR;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_error)))
									{
										data.camera.sd0Status = SenaCameraCamera.SD0_FSNOTMATCH;
									}
									else if (value.equals(getResources().getString(R.string.ambarella_get_status_card_status_card_ok)))
									{
										data.camera.sd0Status = SenaCameraCamera.SD0_READY;
									}
									else
									{
										data.camera.sd0Status = SenaCameraCamera.SD0_ERROR;
									}
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_battery_level)))
								{
									int level = 0;
									try
									{
										level = Integer.parseInt(value);
									}
									catch (Exception e)
									{

									}
									data.camera.batteryLevel += level;
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_battery_type)))
								{
									if (value.equals(getResources().getString(R.string.ambarella_power_source_adapter)))
									{
										data.camera.batteryLevel += 200;
									}
								}
								else if (key.equals(getResources().getString(R.string.ambarella_get_status_card_check_piv)))
								{
									if (value.equals(getResources().getString(R.string.ambarella_get_status_card_check_piv_not_support)))
									{
										data.camera.checkAmbarellaPiv = false;
									}
									else
									{
										data.camera.checkAmbarellaPiv = true;
									}
								}
							}
						}
					}

					if (ambarellaNotificationRequest == ServiceAmbarella.NOTIFICATION_AMBA_GET_BATTERY_LEVEL)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL, null);
					}
					else if (ambarellaNotificationRequest == ServiceAmbarella.NOTIFICATION_AMBA_GET_SD0)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(CameraSniffer.CAMERA_CHANGE_SD0, null);
					}
					else if (ambarellaNotificationRequest == ServiceAmbarella.NOTIFICATION_AMBA_GET_ALL_CURRENT_SETTINGS)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(CameraSniffer.CAMERA_CHANGE_SETTINGS, null);
					}

					if (mode == MODE_INTRO || mode == MODE_DASHBOARD)
					{
						ambaGetAllCurrentSettings();
					}
					else if (mode == MODE_SETTINGS || mode == MODE_WIFI_SETTINGS || mode == MODE_SETTING_ITEMS)
					{
						ambaGetWifiSetting();
					}
					else if (mode == MODE_LIVE_PREVIEW)
					{
						if (FragmentLivePreview.newInstance().resumed)
						{
							sendMessageOfAmbarellaFragmentLivePreviewUpdate();
						}
						else
						{
							ambaGetAllCurrentSettings();
						}
					}
					else if (mode != MODE_MEDIA && mode != MODE_RTSP_MEDIA_PLAYER)
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
				}
				break;

				case ServiceAmbarella.REQUEST_AMBA_RECORD_START:
				case ServiceAmbarella.REQUEST_AMBA_RECORD_STOP:
					if (mode == MODE_LIVE_PREVIEW)
					{
						callThreadBitmap = 0;
						ambaGetRecordTime();
					}
					else
					{
						sendMessageOfAmbarellaMoveToDashboard();
					}
					break;

				case ServiceAmbarella.REQUEST_AMBA_GET_RECORD_TIME: // record time
				{
					if (rval == 0)
					{
						AmbaResponseGetRecordTime ambaRecordTime = new Gson().fromJson(jsonStr,
								AmbaResponseGetRecordTime.class);

						callThreadBitmap = -1;
						setStatusCamera(STATUS_CAMERA_RECORDING);
						setTimeRecording(ambaRecordTime.getParam());
					}
					else if (rval == ServiceAmbarella.ERROR_AMBA_INVALID_OPERATION)
					{
						setStatusCamera(STATUS_CAMERA_STANDBY);
					}
					else
					{
						setStatusCamera(STATUS_CAMERA_STANDBY);
					}

					if (ambarellaNotificationRequest == ServiceAmbarella.NOTIFICATION_AMBA_GET_RECORD_TIME)
					{
						ambarellaNotificationRequest = -1;
						triggerHandler(CameraSniffer.CAMERA_CHANGE_RECORDING, null);
					}
					else
					{
						ambaGetCameraStatus();
					}
				}
				break;

				case ServiceAmbarella.REQUEST_AMBA_RESTART_WIFI:
					if (rval == 0)
					{
						sendMessageOfAmbarellaMakeToast(
								getResources().getString(R.string.toast_reconnect));
						sendMessageOfThreadAmbarellaResposneCheck();
					}
					else
					{
						ambaGetRecordTime();
					}
					break;

				case ServiceAmbarella.REQUEST_AMBA_SET_WIFI_SETTING:
					if (rval == 0)
					{
						ambaRestartWifi();
					}
					else
					{
						ambaGetRecordTime();
					}
					break;

				case ServiceAmbarella.REQUEST_AMBA_GET_WIFI_SETTING: // wifi setting
				{
					if (rval == 0)
					{
						AmbaResponseGetWifiSetting ambaGetWifiSetting = new Gson().fromJson(jsonStr,
								AmbaResponseGetWifiSetting.class);
						
						ArrayList<String> wifiInfo = ambaGetWifiSetting.getWifiInfo(this);
						String ssid = wifiInfo.get(0);
						String password = wifiInfo.get(1);

						if (ssid != null && password != null)
						{
							int index = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_SSID);
							if (index > -1 && index < data.wifiSettings.size())
							{
								SenaCameraSetting setting = data.wifiSettings.get(index);
								setting.stringOrigValue = ssid;
								setting.stringCurrentValue = setting.stringOrigValue;
							}

							index = data.getSettingIndexWithID(SenaCameraSetting.ID_WIFI_ENCRYPTION_KEY);
							if (index > -1 && index < data.wifiSettings.size())
							{
								SenaCameraSetting setting = data.wifiSettings.get(index);
								setting.stringOrigValue = password;
								setting.stringCurrentValue = setting.stringOrigValue;
							}
						}

						if (mode == MODE_SETTINGS || mode == MODE_WIFI_SETTINGS || mode == MODE_SETTING_ITEMS)
						{
							ambaGetAllCurrentSettings();
						}
						else
						{
							sendMessageOfAmbarellaMoveToDashboard();
						}
					}
					else
					{
						sendMessageOfThreadAmbarellaResposneCheck();
					}
				}
				break;

				default:
					break;
			}
		}

		return true;
	}

	private static boolean isInsideFolder(String folder, String path)
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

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
            downloadStarted = true;
        }

        if(data.getCameraType() != SenaCameraData.CAMERA_TYPE_AIT) {
            data.getCameraType();
        }

        stopThreadBitmap();

        paused = true;
        wifiSSID = getWifiSSID(); //record current wi-fi network name

        savePreferences();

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
                        try {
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
                try {
                    cursor.getString(0);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                getContentResolver().delete(
                        Uri.parse(filePath),
                        null,
                        null
                );
            }
        } catch (Exception e) {

        }

        if(broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_DOWNLOADING)) {
                        String message = intent.getStringExtra(getResources().getString(R.string.broadcast_download_message));
                        int downloadRate = intent.getIntExtra(getResources().getString(R.string.broadcast_download_download_rate), 0);
                        showProgressBarWithButtonOption(PROGRESS_BAR_ACTION_DISABLED, message.toString(), 1, downloadRate);
                    } else if (intent.getAction().equals(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_DOWNLOADED)) {
                        int mediaIndex = intent.getIntExtra(getResources().getString(R.string.broadcast_download_downloaded_index), -1);
                        if (mediaIndex > -1 && mediaIndex < data.medias.size()) {
                            SenaCameraMedia media = data.medias.get(mediaIndex);
                            if (directoryStoredMedia != null) {
                                String fileName;
                                if (media.ambarellaFileName != null && media.ambarellaFileName.length() > 0) {
                                    fileName = media.ambarellaFileName;
                                } else if (media.url != null) {
                                    fileName = media.name;
                                } else {
                                    fileName = media.name.substring(media.name.lastIndexOf(File.separator) + 1);
                                }

                                String filePath = "";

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
                    } else if (intent.getAction().equals(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_COMPLETED)) {
                        completeDownload(HANDLER_DOWNLOAD_COMPLETE);
                    } else if (intent.getAction().equals(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_CANCELLED)) {
                        completeDownload(HANDLER_DOWNLOAD_CANCELLED);
                    } else if (intent.getAction().equals(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_FAILED)) {
                        completeDownload(HANDLER_DOWNLOAD_FAILED);
                    } else if (intent.getAction().equals(ServiceAmbarella.BSA_RESPONSE_STATUS_CONNECTED)) {
                        ambaStartSession(ThreadAmbarellaResponseCheck.AMBARELLA_RESPONSE_TIMEOUT_INIT);
                    } else if (intent.getAction().equals(ServiceAmbarella.BSA_RESPONSE_STATUS_DISCONNECTED)) {
                        initializeAsCameraNotConnected();
                        hideProgressBar();
                        navigationDrawerFragment.selectItem(MODE_DASHBOARD);
                    } else if (intent.getAction().equals(ServiceAmbarella.BSA_RESPONSE_COMMAND)) {
                        String response = intent.getStringExtra(getResources().getString(R.string.broadcast_ambarella_response_command));
                        applyAmbarellaResponse(response);
                    } else if (intent.getAction().equals(ServiceAmbarella.BSA_RESPONSE_DATA)) {
                    }
                }
            };

            registerAppReceiver(new IntentFilter(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_DOWNLOADING));
            registerAppReceiver(new IntentFilter(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_DOWNLOADED));
            registerAppReceiver(new IntentFilter(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_COMPLETED));
            registerAppReceiver(new IntentFilter(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_CANCELLED));
            registerAppReceiver(new IntentFilter(ServiceDownload.BROADCAST_ACTION_DOWNLOAD_FAILED));
            registerAppReceiver(new IntentFilter(ServiceAmbarella.BSA_RESPONSE_STATUS_CONNECTED));
            registerAppReceiver(new IntentFilter(ServiceAmbarella.BSA_RESPONSE_STATUS_DISCONNECTED));
            registerAppReceiver(new IntentFilter(ServiceAmbarella.BSA_RESPONSE_COMMAND));
            registerAppReceiver(new IntentFilter(ServiceAmbarella.BSA_RESPONSE_DATA));
        }

        readPreferences();

        if(paused) { //app's task was in background
            paused = false;

            if(statusWifi == STATUS_WIFI_DISCONNECTED && mode == MODE_DASHBOARD) {
                navigationDrawerFragment.selectItem(MODE_INTRO);
                return;
            }
            if(statusWifi == STATUS_WIFI_CONNECTED) {
                String currentWifiSSID = getWifiSSID();
                if(currentWifiSSID == null || wifiSSID == null || !currentWifiSSID.equals(wifiSSID)) {
                    initializeAsCameraNotConnected();
                    navigationDrawerFragment.selectItem(MODE_DASHBOARD);
                    return;
                }
            }
        }

        if(threadTime == null) {
            if(statusWifi == STATUS_WIFI_CONNECTED && statusCamera == STATUS_CAMERA_RECORDING) {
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
        if(data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            if(statusWifi == STATUS_WIFI_CONNECTED && cameraSniffer == null) {
                cameraSniffer = new CameraSniffer();
                cameraSniffer.setActivity(MainActivity.this);
                cameraSniffer.start();
            }
        } else {
            data.getCameraType();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        if(mode != position && position != MODE_RTSP_MEDIA_PLAYER) {
            if(position == MODE_MEDIA) {
                if(oldPosition != MODE_RTSP_MEDIA_PLAYER) {
                    modePrevious = mode;
                }
            } else {
                modePrevious = mode;
            }
        }

        if(modePrevious == MODE_STORED_MEDIA) {
            data.copyMediasCachedToMedias();
        } else if(modePrevious == MODE_MEDIA) {
            if(data.mediasCached.size() == 0) {
                data.copyMediasToMediasCached();
            }
        }

        mode = position;
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.setDrawerLock(true);
        }

        Fragment fragment;
        int orientationRequest = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // 0: no animation, 1: slide up, 2: slide down, 3: enter from left, 4: enter from right
        int transition = ANIM_NONE;
        switch (mode) {
            case MODE_INTRO:
                fragment = FragmentIntro.newInstance();
                break;
            case MODE_DASHBOARD:
                if (statusWifi == STATUS_WIFI_CONNECTED) {
                    fragment = FragmentDashboard.newInstance();
                } else {
                    fragment = FragmentDashboardNotConnected.newInstance();
                }
                if (modePrevious == MODE_SELECT_CAMERA) {
                    transition = ANIM_LEFT_RIGHT;
                }
                break;
            case MODE_STORED_MEDIA:
                fragment = FragmentMedia.newInstance();
                ((FragmentMedia) fragment).initialize(true);
                data.initializeMedias(false);

                if (modePrevious == MODE_MEDIA) {
                    ((FragmentMedia) fragment).onResume();
                }
                break;
            case MODE_CONNECT_CAMERA_1:
                if (FragmentConnectCamera.fragment == null) {
                    fragment = FragmentConnectCamera.newInstance();
                } else {
                    fragment = FragmentConnectCamera.fragment;
                }
                if (modePrevious != MODE_DASHBOARD && modePrevious != MODE_SELECT_CAMERA) {
                    transition = ANIM_LEFT_RIGHT;
                } else {
                    transition = ANIM_RIGHT_LEFT;
                }
                break;
            case MODE_CONNECT_CAMERA_2:
                if (FragmentConnectCamera2.fragment == null) {
                    fragment = FragmentConnectCamera2.newInstance();
                } else {
                    fragment = FragmentConnectCamera2.fragment;
                }
                if (modePrevious == MODE_CONNECT_CAMERA_1) {
                    transition = ANIM_RIGHT_LEFT;
                } else {
                    transition = ANIM_LEFT_RIGHT;
                }
                break;
            case MODE_CONNECT_CAMERA_3:
                if (FragmentConnectCamera3.fragment == null) {
                    fragment = FragmentConnectCamera3.newInstance();
                } else {
                    fragment = FragmentConnectCamera3.fragment;
                }
                if (modePrevious == MODE_CONNECT_CAMERA_2) {
                    transition = ANIM_RIGHT_LEFT;
                }
                break;
            case MODE_ABOUT:
                fragment = FragmentVersion.newInstance();
                break;
            case MODE_SETTINGS:
                if (modePrevious == MODE_LIVE_PREVIEW) {
                    fragment = FragmentSettings.newInstance(true);
                } else {
                    fragment = FragmentSettings.newInstance(false);
                    transition = ANIM_LEFT_RIGHT;
                }
                break;
            case MODE_WIFI_SETTINGS:
                fragment = FragmentWifiSettings.newInstance();
                if (modePrevious == MODE_SETTINGS) {
                    transition = ANIM_RIGHT_LEFT;
                } else {
                    transition = ANIM_LEFT_RIGHT;
                }
                break;
            case MODE_SETTING_ITEMS:
                fragment = FragmentSettingItems.newInstance();
                transition = ANIM_RIGHT_LEFT;
                break;
            case MODE_LIVE_PREVIEW:
                orientationRequest = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                fragment = FragmentLivePreview.newInstance();
                break;
            case MODE_MEDIA:
                fragment = FragmentMedia.newInstance();
                ((FragmentMedia) fragment).initialize(false);
                data.initializeMedias(true);

                if (modePrevious == MODE_DASHBOARD) {
                    transition = ANIM_FLOAT;
                } else if (modePrevious == MODE_STORED_MEDIA) {
                    ((FragmentMedia) fragment).onResume();
                }
                break;
            case MODE_SELECT_CAMERA:
                fragment = FragmentSelectCamera.newInstance();
                if (modePrevious == MODE_DASHBOARD) {
                    transition = ANIM_RIGHT_LEFT;
                } else {
                    transition = ANIM_LEFT_RIGHT;
                }
                break;
            case MODE_VERSION:
                fragment = FragmentVersion.newInstance();
                transition = ANIM_RIGHT_LEFT;
                break;
            case MODE_PRIVACY_POLICY:
            case MODE_TERMS_OF_USE:
                fragment = FragmentPrivacyPolicy.newInstance();
                transition = ANIM_RIGHT_LEFT;
                break;
            case MODE_GUIDE_CONNECT:
                fragment = FragmentGuideConnect.newInstance(data.cameraIndexSelected);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(FragmentGuideConnect.fragment != null) {
                            FragmentGuideConnect.fragment.resetAdapter(data.cameraIndexSelected);
                        }
                    }
                }, 100);
                if (modePrevious != MODE_DASHBOARD && modePrevious != MODE_SELECT_CAMERA) {
                    transition = ANIM_LEFT_RIGHT;
                } else {
                    transition = ANIM_RIGHT_LEFT;
                }
                break;
            case MODE_RTSP_MEDIA_PLAYER:
                orientationRequest = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                fragment = FragmentRtspMediaPlayer.newInstance();
                break;
            default:
                fragment = FragmentIntro.newInstance();
                break;
        }

        setRequestedOrientation(orientationRequest);

        try {
            if (transition == ANIM_FLOAT) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.bottom_enter, R.anim.top_exit, R.anim.top_enter, R.anim.bottom_exit).replace(R.id.container, fragment).commit();
            } else if (transition == ANIM_DROP) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.top_enter, R.anim.bottom_exit, R.anim.bottom_enter, R.anim.top_exit).replace(R.id.container, fragment).commit();
            } else if (transition == ANIM_RIGHT_LEFT) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.right_enter, R.anim.left_exit, R.anim.left_enter, R.anim.right_exit).replace(R.id.container, fragment).commit();
            } else if (transition == ANIM_LEFT_RIGHT) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_exit, R.anim.right_enter, R.anim.left_exit).replace(R.id.container, fragment).commit();
            } else {
                fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
            }
        } catch (Exception e) {

        }
    }

    private void registerAppReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.hide();
    }

    public boolean actionEnabled() {
        if(statusProgressBar == PROGRESS_BAR_ACTION_DISABLED) {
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

        if(mode == MODE_INTRO) {
            //do nothing
            return;
        } else if(mode == MODE_DASHBOARD) {
            if(statusWifi == STATUS_WIFI_CONNECTED) {
                initializeAsCameraNotConnected();
                navigationDrawerFragment.selectItem(MODE_DASHBOARD);
                return;
            }
        } else if(mode == MODE_STORED_MEDIA || mode == MODE_ABOUT) {
            navigationDrawerFragment.selectItem(modePrevious);
            return;
        } else if(mode == MODE_LIVE_PREVIEW) {
            navigationDrawerFragment.selectItem(MODE_DASHBOARD);
            return;
        } else if(mode == MODE_SETTINGS) {
            navigationDrawerFragment.selectItem(MODE_LIVE_PREVIEW);
            return;
        } else if(mode == MODE_WIFI_SETTINGS) {
            navigationDrawerFragment.selectItem(MODE_SETTINGS);
            return;
        } else if(mode == MODE_SETTING_ITEMS) {
            navigationDrawerFragment.selectItem(modePrevious);
            return;
        } else if(mode == MODE_SELECT_CAMERA) {
            navigationDrawerFragment.selectItem(MODE_DASHBOARD);
            return;
        } else if(mode == MODE_GUIDE_CONNECT) {
            FragmentGuideConnect fragmentGuideConnect = FragmentGuideConnect.newInstance(data.cameraIndexSelected);
            int index = fragmentGuideConnect.viewPager.getCurrentItem();

            if (data.cameraIndexSelected != SenaCameraData.CAMERA_INDEX_MOMENTUM_PRO && data.cameraIndexSelected != SenaCameraData.CAMERA_INDEX_MOMENTUM_INC_PRO
                    && data.cameraIndexSelected != SenaCameraData.CAMERA_INDEX_PRORIDE_EVO_CAM && data.cameraIndexSelected != SenaCameraData.CAMERA_INDEX_PRISM_TUBE_WIFI) {
                if (index == 0) {
                    navigationDrawerFragment.selectItem(MODE_SELECT_CAMERA);
                } else if (index == 1) {
                    fragmentGuideConnect.viewPager.setCurrentItem(0, true);
                } else {
                    fragmentGuideConnect.viewPager.setCurrentItem(1, true);
                }
            } else {
                if (index == 0) {
                    navigationDrawerFragment.selectItem(MODE_SELECT_CAMERA);
                } else if (index == 1) {
                    fragmentGuideConnect.viewPager.setCurrentItem(0, true);
                }
            }
            return;
        } else if(mode == MODE_CONNECT_CAMERA_1) {
            navigationDrawerFragment.selectItem(MODE_SELECT_CAMERA);
            return;
        } else if(mode == MODE_CONNECT_CAMERA_2) {
            navigationDrawerFragment.selectItem(MODE_CONNECT_CAMERA_1);
            return;
        } else if(mode == MODE_CONNECT_CAMERA_3) {
            navigationDrawerFragment.selectItem(MODE_CONNECT_CAMERA_2);
            return;
        } else if(mode == MODE_MEDIA) {
            if (FragmentMedia.newInstance().mode == FragmentMedia.MODE_PLAY) {
                if (modePrevious == MODE_LIVE_PREVIEW) {
                    navigationDrawerFragment.selectItem(MODE_LIVE_PREVIEW);
                } else {
                    navigationDrawerFragment.selectItem(MODE_DASHBOARD);
                }
            } else {
                FragmentMedia.newInstance().changeMode();
            }
            return;
        } else if(mode == MODE_RTSP_MEDIA_PLAYER) {
            navigationDrawerFragment.selectItem(MODE_MEDIA);
            return;
        } else if(mode == MODE_VERSION || mode == MODE_PRIVACY_POLICY || mode == MODE_TERMS_OF_USE) {
            navigationDrawerFragment.selectItem(MODE_ABOUT);
            return;
        }

        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(cameraSniffer != null) {
            try {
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

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }

        if(mode == MODE_LIVE_PREVIEW) {
            FragmentLivePreview.newInstance().restartVideoViewer();
            FragmentLivePreview.newInstance().updateFragment();
        } else if(mode == MODE_RTSP_MEDIA_PLAYER) {
            FragmentRtspMediaPlayer.newInstance().restartVideoViewer();
            FragmentRtspMediaPlayer.newInstance().updateFragment();
        }
    }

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

        if(wifiLock != null) {
            wifiLock.release();
            wifiLock = null;
        }

        if(wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void closeDownloadFileOutputStream() {
        if(downloadFileOutputStream != null) {
            try {
                downloadFileOutputStream.close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (descriptor != null) {
                        descriptor.close();
                    }

                    if (values != null) {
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

    public String getWifiSSID(){
        String value = null;
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);

        if(wifiManager.isWifiEnabled()){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if(wifiInfo != null){
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());

                if(state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR){
                    value = wifiInfo.getSSID();
                }
            }
        }

        return value;
    }

    public void reinitializeAfterReadPreferences(){
        statusWifi = STATUS_WIFI_DISCONNECTED;
        wifiSSID = null;
        paused = false;
    }


    public void initialize() {
        appLaunched = false;
        livePreviewBluetoothWarningDisplayed = false;
        livePreviewbluetoothAdjust = false;
        mode = MODE_NONE;
        modePrevious = MODE_NONE;
        statusWifi = STATUS_WIFI_DISCONNECTED;
        statusCamera = STATUS_CAMERA_STANDBY;
        serviceAmbarellaStarted = false;
        recoveringBluetoothConnectionFromLivePreview = false;
        sensorMode = "";
        uiMode = "";
        callThreadBitmap = -1;
        statusProgressBar = PROGRESS_BAR_NONE;

        data = new SenaCameraData(this);

        threadTime = null;
        threadTimeDownload = null;
        threadDownload = null;

        cameraSniffer = null;
        wifiLock = null;
        wakeLock = null;

        FragmentWelcome.fragment = null;
        FragmentGuideConnect.fragment = null;

        initializeAsCameraNotConnected();
        initializeDownloadData();
    }

    public void sendBroadcastAmbarella(String action){
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    public void sendBroadcastAmbarellaRequest(String action, String request){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(getResources().getString(R.string.broadcast_ambarella_request_command), request);
        sendBroadcast(intent);
    }


    public void ambaStartSession () {
        ambaStartSession(0);
    }

    public void ambaStartSession (int ch0Timeout) {
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_START_SESSION;
        String cmd = ServiceAmbarella.getJSonAmbaStartSession();

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);

            if (ch0Timeout <= 0) {
                startThreadAmbarellaResponseCheck();
            } else {
                startThreadAmbarellaResponseCheck(ch0Timeout);
            }
        }


    }

    public void ambaStopSession () {
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_STOP_SESSION;
        String cmd = ServiceAmbarella.getJSonAmbaStopSession(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
        }
    }

    public void ambaSetClntInfo () {
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_SET_CLNT_INFO;
        String cmd = ServiceAmbarella.getJSonAmbaSetClntInfo(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaResetVF () {
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_RESET_VF;
        String cmd = ServiceAmbarella.getJSonAmbaResetVF(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaStopVF () {
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_STOP_VF;
        String cmd = ServiceAmbarella.getJSonAmbaStopVF(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaGetDeviceInfo () {
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_DEVICE_INFO;
        String cmd = ServiceAmbarella.getJSonAmbaGetDeviceInfo(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaGetAllCurrentSettings() {
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_ALL_CURRENT_SETTINGS;
        String cmd = ServiceAmbarella.getJSonAmbaGetAllCurrentSettings(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaRestartWifi(){
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_RESTART_WIFI;
        String cmd = ServiceAmbarella.getJSonAmbaRestartWifi(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaGetWifiSetting(){
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_WIFI_SETTING;
        String cmd = ServiceAmbarella.getJSonAmbaGetWifiSetting(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaSetWifiSetting(String ssid, String password){
        String ssidInfo = getResources().getString(R.string.ambarella_wifi_info_ap_ssid) + "=" + ssid;
        String passwordInfo = getResources().getString(R.string.ambarella_wifi_info_ap_passwd) + "=" + password;

        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_SET_WIFI_SETTING;
        String cmd = ServiceAmbarella.getJSonAmbaSetWifiSetting(ambarellaToken, ssidInfo, passwordInfo);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaSetSetting(String type, String param){
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_SET_SETTING;
        ambarellaType = type;
        String cmd = ServiceAmbarella.getJSonAmbaSetSetting(ambarellaToken, type, param);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaSetCameraClock(){
        String format = "yyyy-MM-dd HH:mm:ss";
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String param = simpleDateFormat.format(date);

        ambaSetSetting (getResources().getString(R.string.ambarella_setting_id_camera_clock), param);
    }
    public void ambaGetSetting(String type){
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_SETTING;
        ambarellaType = type;
        String cmd = ServiceAmbarella.getJSonAmbaGetSetting(ambarellaToken, type);
        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }


    public void ambaGetCameraClock(){
        ambaGetSetting(getResources().getString(R.string.ambarella_setting_id_camera_clock));
    }

    public void ambaLS(String param){
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_LS;
        ambarellaParam = param;
        String cmd = ServiceAmbarella.getJSonAmbaLS(ambarellaToken, param);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }

    }

    public void ambaGetMediaInfo(String param){
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_MEDIA_INFO;
        ambarellaParam = param;
        String cmd = ServiceAmbarella.getJSonAmbaGetMediaInfo(ambarellaToken, param);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }

    }

    public void ambaGetThumb(String param, String type){
        ambarellaDataChannelType = ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_THUMB; // 0 for thumbnail downloading
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_THUMB;
        ambarellaParam = param;
        ambarellaType = type;
        String cmd = ServiceAmbarella.getJSonAmbaGetThumb(ambarellaToken, param, type);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }

    }

    public void ambaGetPhotoMediaFile(String param, String target, SenaCameraMedia media) throws IntentSender.SendIntentException {
        Uri contentURL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ambarellaDataChannelType = ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_PHOTO_MEDIA_FILE; // 2 for preview photo downloading
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                String[] projection = { MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE };
                ContentResolver mContentResolver = getContext().getContentResolver();
                Cursor mCursor = mContentResolver.query(contentURL, projection,null,null,null);
                String mediaId = null;

                if (mCursor != null && mCursor.moveToFirst()) {
                    do{
                        try{
                            mediaId = contentURL.toString() + "/" + mCursor.getString(0);
                            if (mCursor.getString(1).contains("AmbaPreview")) {
                                break;
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }while(mCursor.moveToNext());
                }
                try{
                    // throws when no entry matched, so nothing gets deleted then
                    mCursor.getString(0);
                    getContentResolver().delete(Uri.parse(mediaId), null, null);
                }
                catch(Exception e){
                    Log.e("zo", "Error 1 : " + e.toString());
                }
                if (mCursor != null) {
                    mCursor.close();
                }

                //IMAGE TO BE DOWNLOADED FROM THE CAMERA
                contentResolver = getContext().getContentResolver();
                values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/" +getResources().getString(R.string.app_folder_name));
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "AmbaPreview");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                Log.e("zo", "Error URL : " + collection.toString());
                try{
                    item = contentResolver.insert(collection, values);
                }
                catch(Exception e){
                    Log.e("zo", "Exception : " + e.toString());
                }

                descriptor = contentResolver.openFileDescriptor(item, "w", null);

                downloadFileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
            }
            else{

                downloadFile = new File(target);
                downloadFile.createNewFile();
                downloadFileOutputStream = new FileOutputStream(downloadFile);
            }
            ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_FILE;
            ambarellaParam = param;
            String cmd = ServiceAmbarella.getJSonAmbaGetFile(ambarellaToken, param);

            if(threadAmbarellaCommand != null){
                threadAmbarellaCommand.write(cmd);
                startThreadAmbarellaResponseCheck();
            }
        } catch(Exception e){
            e.printStackTrace();
            sendMessageOfHideProgressBar();
        }
    }

    public void ambaCancelFileXfer() {
        try {
            SenaCameraMedia media = data.medias.get(downloadIndex);
            ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_CANCEL_FILE_XFER;
            ambarellaParam = media.name;
            String cmd = ServiceAmbarella.getJSonAmbaCancelFileXfer(ambarellaToken, media.name);

            if(threadAmbarellaCommand != null){
                threadAmbarellaCommand.write(cmd);
                startThreadAmbarellaResponseCheck(40000);
            }

            sendMessageOfThreadTimeDownload();
        } catch(Exception e){}
    }


    public void ambaGetFile(String param, String target, SenaCameraMedia media){
        ambarellaDataChannelType = ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_FILE; // 1 for media file downloading
        Uri contentURL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String fileName = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            fileName = media.ambarellaFileName.substring(media.ambarellaFileName.lastIndexOf(File.separator)+1);
            File checkFile = new File(getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf("."))+ "." + getResources().getString(R.string.info_file_extension));

            if(checkFile.exists()){
                // an info file already exists for this media, so skip it and go on with the next one
                if(downloadIndex > -1){
                    if(downloadIndex < data.medias.size()){
                        closeDownloadFileOutputStream();
                        downloadCountCompleted = downloadCountCompleted + 1;
                        downloadMedia();
                    }
                }
                return;
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                if (media.format == SenaCameraMedia.Format.mov || media.format == SenaCameraMedia.Format.avi || media.format == SenaCameraMedia.Format.mp4) {
                    contentURL = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                String[] projection = { MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE };
                ContentResolver mContentResolver = getContext().getContentResolver();
                Cursor mCursor = mContentResolver.query(contentURL, projection,null,null,null);
                String mediaId = null;

                if (mCursor != null && mCursor.moveToFirst()) {
                    do{
                        try{
                            mediaId = contentURL.toString() + "/" + mCursor.getString(0);
                            if (mCursor.getString(1).contains(fileName))
                                break;
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }while(mCursor.moveToNext());
                }
                try{
                    // throws when no entry matched, so nothing gets deleted then
                    mCursor.getString(0);
                    getContext().getContentResolver().delete(Uri.parse(mediaId), null, null);
                }
                catch(Exception e){

                }
                if (mCursor != null) {
                    mCursor.close();
                }

                //MEDIA TO BE DOWNLOADED FROM THE CAMERA
                contentResolver = getContext().getContentResolver();
                values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, media.ambarellaFileName);

                if (media.format == SenaCameraMedia.Format.mov || media.format == SenaCameraMedia.Format.avi || media.format == SenaCameraMedia.Format.mp4) {
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                }
                else{
                    collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                }

                item = contentResolver.insert(collection, values);

                descriptor = contentResolver.openFileDescriptor(item, "w", null);

                downloadFileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
            }
            else{
                downloadFile = new File(getDirectoryStoredMedia(), target);
                downloadFile.createNewFile();
                downloadFileOutputStream = new FileOutputStream(downloadFile);
            }

            ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_FILE;
            ambarellaParam = param;
            String cmd = ServiceAmbarella.getJSonAmbaGetFile(ambarellaToken, param);

            if(threadAmbarellaCommand != null){
                threadAmbarellaCommand.write(cmd);
                startThreadAmbarellaResponseCheck();
            }

            sendMessageOfThreadTimeDownload();
        } catch(Exception e){
            e.printStackTrace();
            sendMessageOfDownloadFailed();
        }
    }

    public void callAmbaGetThumb(){
        Log.i("zo","AMBA GET THUMB 222");
        Log.i("zo","AMBA GET THUMB 222-A");
        FragmentMedia.newInstance();
        Log.i("zo","AMBA GET THUMB 222-B");
        Log.i("zo","AMBA GET THUMB 222-C");
        if(mode == MODE_MEDIA){
            Log.i("zo","AMBA GET THUMB 333");
            // request the next thumbnail that has no bitmap yet
            for(int index = ambarellaFileIndex; index < data.medias.size(); index++){
                Log.i("zo","AMBA GET THUMB 444 - " + index);
                SenaCameraMedia media = data.medias.get(index);

                if(media.bitmap == null){
                    ambarellaData.reset();
                    ambarellaGetThumbSize = 0;
                    ambarellaGetThumbMd5sum = "";
                    ambarellaFileIndex = index;

                    String[] url = media.getAmbarellaThumbInfo();
                    ambaGetThumb(url[0], url[1]);
                    return;
                }
            }

            // all thumbnails are loaded: write missing info files for media already stored
            for(int index = 0; index < data.medias.size(); index++) {
                SenaCameraMedia media = data.medias.get(index);
                if (media.runningTime > 0) {
                    if (media.bitmap != null) {
                        String bitmapFile;
                        String fileName = media.ambarellaFileName;

                        File checkFile = new File(getDirectoryStoredMedia(), fileName);
                        if(checkFile.exists()){
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                                bitmapFile = getContext().getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);
                            }
                            else{
                                bitmapFile = directoryStoredMedia + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension);
                            }

                            checkFile = new File(bitmapFile);
                            if(!checkFile.exists()){
                                String type = Integer.toString(media.type);
                                String runningTime = Float.toString(media.runningTime);
                                String bitmap = ServiceDownload.bitMapToString(media.bitmap);
                                FragmentMedia.writeTypeRunningTimeBitmap(bitmapFile, type, media.time, runningTime, bitmap);
                            }
                        }
                    }
                }
            }
            FragmentMedia.newInstance().sendMessageOfThreadBitmap();
            FragmentMedia.newInstance().sendMessageOfThreadBitmapEnd();

        }
    }


    public void ambaDeleteFile(String param){
        ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_DELETE_FILE;
        ambarellaParam = param;
        String cmd = ServiceAmbarella.getJSonAmbaDeleteFile(ambarellaToken, param);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }

    }

    public void setAmbarellaCameraTime(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String dateString = simpleDateFormat.format(calendar.getTime());

        try {
            cameraTime = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

	public void ambaReboot() {
		ambaSetSetting(getResources().getString(
				R.string.ambarella_setting_id_default_setting),
				getResources().getString(
						R.string.ambarella_setting_option_off));
	}
	
	public void ambaFactoryResetAndReboot() {
		ambaSetSetting(getResources().getString(
				R.string.ambarella_setting_id_default_setting),
				getResources().getString(
						R.string.ambarella_setting_option_on));
	}
	
	public void ambaFormatSDCard() {
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_FORMAT_SD_CARD;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaFormatSDCard(ambarellaToken);
		
		if(threadAmbarellaCommand!=null){
		
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	
	public void ambaNotificationGetRecordTime() {
		ambarellaNotificationRequest = ServiceAmbarella.NOTIFICATION_AMBA_GET_RECORD_TIME;
		
		ambaGetRecordTime();
	}
	
	public void ambaGetRecordTime() {
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_RECORD_TIME;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetRecordTime(ambarellaToken);	
		
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	

	public void ambaGetBatteryLevel() {
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_BATTERY_LEVEL;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetBatteryLevel(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
		
	public void ambaNotificationGetSD0() {
		ambarellaNotificationRequest = ServiceAmbarella.NOTIFICATION_AMBA_GET_SD0;
		
		ambaGetCameraStatus();
	}
	
	public void ambaNotificationGetAllCurrentSettings() {
		ambarellaNotificationRequest = ServiceAmbarella.NOTIFICATION_AMBA_GET_ALL_CURRENT_SETTINGS;
		
		ambaGetAllCurrentSettings();
	}
	
	public void ambaGetCameraStatus() {
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_CAMERA_STATUS;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetCameraStatus(ambarellaToken);
		
		if(threadAmbarellaCommand!=null){			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	

	public void ambaGetSingleSettingOptions() {
		if(ambarellaCameraSettingIndexSelected<=-1 || ambarellaCameraSettingIndexSelected>=ambarellaCameraSettings.size()){
			return;
		}

		SenaAmbarellaCameraSetting cameraSetting = ambarellaCameraSettings.get(ambarellaCameraSettingIndexSelected);
		
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_GET_SINGLE_SETTING_OPTIONS;
		ambarellaParam = cameraSetting.getKey();
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaGetSingleSettingOptions(ambarellaToken,cameraSetting.getKey());
		
		if(threadAmbarellaCommand!=null){			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	
	public void ambaTakePhoto() {
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_TAKE_PHOTO;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaTakePhoto(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}

	public void ambaRecordStart() {
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_RECORD_START;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaRecordStart(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}
	
	public void ambaRecordStop() {
		ambarellaRequest = ServiceAmbarella.REQUEST_AMBA_RECORD_STOP;
		
		String jsonCommand = ServiceAmbarella.getJSonAmbaRecordStop(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
			
			startThreadAmbarellaResponseCheck();
		}
	}

	public void ambaKeepAlive() {
		String jsonCommand = ServiceAmbarella.getJSonAmbaKeepAlive(ambarellaToken);
			
		if(threadAmbarellaCommand!=null){	
			
			threadAmbarellaCommand.write(jsonCommand);
		}
	}

	public void initializeAsCameraNotConnected() {
		//stop time update thread
		if (threadTime != null) {
			threadTime.stopPlay();
			threadTime = null;
		}
		
		//stop camera sniffer
		if (cameraSniffer != null) {
			try {
				cameraSniffer.finalize();
			} catch (Throwable e) {
			}
			cameraSniffer = null;
		}

		if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
		} else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA || threadAmbarellaCommand != null) {
			ambaStopSession();
			
			stopThreadAmbarellaData();
			stopThreadAmbarellaCommand();
		}
		
		if (serviceAmbarellaStarted) {
			serviceAmbarellaStarted = false;
			stopService(new Intent(MainActivity.this, ServiceAmbarella.class));
		}

		statusWifi = STATUS_WIFI_DISCONNECTED;
		statusCamera = STATUS_CAMERA_STANDBY;
		
		ambarellaDataChannelType = -1;
		ambarellaNotificationRequest = -1;
		ambarellaRequest = -1;
		ambarellaStopResetVF = -1;
		
		if(ambarellaCameraSettings==null){
			ambarellaCameraSettings = new ArrayList<SenaAmbarellaCameraSetting>();
		}else{
			ambarellaCameraSettings.clear();
		}
		
		ambarellaType = null;
		ambarellaParam = null;
		ambarellaToken = 0;
		ambarellaCameraSettingIndexSelected = -1;

		data.initializeAsCameraNotConnected();
		
		sensorMode = "";
		uiMode = "";
		
		callThreadBitmap = -1;
	}

	public int hideProgressBar() {
		statusProgressBar = PROGRESS_BAR_NONE;
		rlProgressBar.setVisibility(View.GONE);
		navigationDrawerFragment.setDrawerLock(true);
		
		return statusProgressBar;
	}
	
	public int showProgressBarWithButtonOption(int statusProgressBar, String description, int buttonOption, int progress) {
		this.statusProgressBar = statusProgressBar;
		if (description == null || description.length() < 1) {
			tvProgressBar.setVisibility(View.INVISIBLE);
		} else {
			if (mode == MODE_INTRO) {
				tvProgressBar.setTypeface(Typeface.DEFAULT);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_white, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				tvProgressBar.setTypeface(Typeface.DEFAULT_BOLD);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_progress, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}
			tvProgressBar.setText(description);
			tvProgressBar.setVisibility(View.VISIBLE);
		}
		
		if (buttonOption == 0) {
			progressBar.setVisibility(View.VISIBLE);
			llProgressBarHorizontal.setVisibility(View.INVISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);
			
			progressBarHorizontal.setProgress(progress);
			llProgressBarHorizontal.setVisibility(View.VISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.VISIBLE);
		}
		
		rlProgressBar.setVisibility(View.VISIBLE);
		navigationDrawerFragment.setDrawerLock(false);
		
		return statusProgressBar;
	}
	
	public int showProgressBarWithButtonOption(int statusProgressBar, String description, int buttonOption) {
		this.statusProgressBar = statusProgressBar;
		if (description == null || description.length() < 1) {
			tvProgressBar.setVisibility(View.INVISIBLE);
		} else {
			if (mode == MODE_INTRO) {
				tvProgressBar.setTypeface(Typeface.DEFAULT);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_white, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				tvProgressBar.setTypeface(Typeface.DEFAULT_BOLD);
				tvProgressBar.setTextColor(ResourcesCompat.getColor(getResources(),  R.color.text_progress, null));
				tvProgressBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}
			tvProgressBar.setText(description);
			tvProgressBar.setVisibility(View.VISIBLE);
		}
		
		if (buttonOption == 0) {
			progressBar.setVisibility(View.VISIBLE);
			llProgressBarHorizontal.setVisibility(View.INVISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.INVISIBLE);
		} else {
			progressBar.setVisibility(View.INVISIBLE);

			int progress = (int)(downloadBits == 0 ? 0 : (downloadBitsCompleted + downloadBitsCompletedAtIndex) * 100f / downloadBits);

			progressBarHorizontal.setProgress(progress);
			llProgressBarHorizontal.setVisibility(View.VISIBLE);
			llProgressBarCancelDownloading.setVisibility(View.VISIBLE);
		}
		
		rlProgressBar.setVisibility(View.VISIBLE);
		navigationDrawerFragment.setDrawerLock(false);
		
		return statusProgressBar;
	}
	
	public int showProgressBar(int statusProgressBar, String description) {
		return showProgressBarWithButtonOption(statusProgressBar, description, 0);
	}
	
	public void startWifiSetting() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS);
		startActivityForResult(intent, SUBACTIVITY_WIFI_SETTING);
	}

	public boolean isCameraInPreviewMode() {
		return data.getCameraType() != SenaCameraData.CAMERA_TYPE_AIT || sensorMode.equals("Videomode") 
				|| sensorMode.equals("VIDEO") || sensorMode.equals("Capturemode") 
				|| sensorMode.equals("CAMERA")|| sensorMode.equals("BURST") 
				|| sensorMode.equals("TIMELAPSE");
	}

	public void completeDownload(int progressBarStatusForDownload) {
		ambarellaDataChannelType = -1;
		
		hideProgressBar();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		if (progressBarStatusForDownload == HANDLER_DOWNLOAD_COMPLETE) {
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.toast_download_completed), Toast.LENGTH_SHORT)
					.show();
		} else if (progressBarStatusForDownload == HANDLER_DOWNLOAD_CANCELLED) {
			downloadCancelPerformed = true;
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.toast_download_cancelled), Toast.LENGTH_SHORT)
					.show();
		} else if (progressBarStatusForDownload == HANDLER_DOWNLOAD_FAILED) {
			Toast.makeText(MainActivity.this,
					getResources().getString(R.string.toast_download_failed), Toast.LENGTH_SHORT)
					.show();
		}
		
		if (mode == MODE_RTSP_MEDIA_PLAYER) {
			FragmentRtspMediaPlayer detailMediaPlayerFragment = FragmentRtspMediaPlayer
					.newInstance();
			detailMediaPlayerFragment.resumeMedia();
		}
	}
	
	public void displayDownloadStatus() {
		ArrayList<String> arrCompletedStrings = new ArrayList<String>();
		
		String fileNameOnly = null;
		
		if (downloadIndex <= -1 || downloadIndex >= data.medias.size()) {
			hideProgressBar();
			return;
		}
		
		SenaCameraMedia cameraMedia = data.medias.get(downloadIndex);
		
		fileNameOnly = cameraMedia.ambarellaFileName != null && cameraMedia.ambarellaFileName.length() > 0 ? cameraMedia.ambarellaFileName : cameraMedia.name.substring(cameraMedia.name.lastIndexOf(File.separator) + 1);
		
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadReference);

		float progress = downloadBits == 0 ? 0f : (downloadBitsCompleted + downloadBitsCompletedAtIndex) * 100f / downloadBits;

		StringBuffer sbStringToDisplay = new StringBuffer(
				getResources().getString(
						R.string.progress_bar_description_downloading_media)
						+ String.format(" %.2f%%", progress));

		sbStringToDisplay.append("\n" + fileNameOnly
				+ String.format(" %.2f%%", (downloadBitsAtIndex == 0 ? 0f
						: downloadBitsCompletedAtIndex * 100f / downloadBitsAtIndex)));
		
		for (int i = 0; i < downloadIndex; i++) {
			cameraMedia = data.medias.get(i);
			
			int status = cameraMedia.checkDownloadStatus();
			
			if (status > 0) {
				fileNameOnly = cameraMedia.ambarellaFileName != null && cameraMedia.ambarellaFileName.length() > 0 ? cameraMedia.ambarellaFileName : cameraMedia.name.substring(cameraMedia.name.lastIndexOf(File.separator) + 1);
				
				arrCompletedStrings.add("\n" + fileNameOnly);
			}
		}
		
		if (arrCompletedStrings.size() > 0) {
			sbStringToDisplay
					.append(String
							.format(getResources()
									.getString(
											R.string.progress_bar_description_downloaded_format),
									downloadCountCompleted, downloadCount));
		}

		// show at most the last three completed files
		for (int i = 0; i < 3; i++) {
			int index = arrCompletedStrings.size() - 1 - i;
			
			if (index < 0) {
				break;
			}

			sbStringToDisplay.append(arrCompletedStrings.get(index));
		}
		
		if (arrCompletedStrings.size() > 3) {
			sbStringToDisplay.append("\n" + "...");
		}
		
		showProgressBarWithButtonOption(PROGRESS_BAR_ACTION_DISABLED,
				sbStringToDisplay.toString(), 1);
	}

	public void downloadMedia() {
		if (downloadCancelled) {
			initializeDownloadData();
			
			sendMessageOfDownloadCancelled();
			return;
		}
		

		if (downloadCount == downloadCountCompleted) {
			if (downloadCancelled) {
				sendMessageOfDownloadCancelled();
			} else {
				sendMessageOfDownloadComplete();
			}
			return;
		}
		
		int i = downloadIndex + 1;
		SenaCameraMedia cameraMedia;
		for (; i < data.medias.size(); i++) {
			cameraMedia = data.medias.get(i);
			
			int status = cameraMedia.checkDownloadStatus();

			if (status == SenaCameraMedia.DOWNLOAD_STATUS_SELECTED) {
				downloadCountCompleted += 1;
			} else if (status == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD) {
				downloadBitsAtIndex = cameraMedia.size;
				break;
			}
		}

		if (i == data.medias.size()) {
			if (downloadCancelled) {
				sendMessageOfDownloadCancelled();
			} else {
				sendMessageOfDownloadComplete();
			}
			return;
		}

		if (wifiLock == null) {
			WifiManager wifi = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadMedia:");
			wifiLock.acquire();
		}

		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadMedia:");
			wakeLock.acquire();
		}

		downloadIndex = i;

		cameraMedia = data.medias.get(downloadIndex);
		
		if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
			String fileNameOnly = cameraMedia.name.substring(cameraMedia.name
					.lastIndexOf(File.separator) + 1);
			
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			
			Uri uriDownload = Uri.parse("http://"+CameraCommand.getCameraIp()+cameraMedia.name);

			new File(getDirectoryStoredMedia(), fileNameOnly);
			
			Uri uriToStore = Uri.parse("file://"+MainActivity.directoryStoredMedia+File.separator+fileNameOnly);
			
			DownloadManager.Request request = new DownloadManager.Request(uriDownload);
			request.setDestinationUri(uriToStore);

			downloadReference = downloadManager.enqueue(request);
			
			if (threadTimeDownload == null) {
				threadTimeDownload = new ThreadTimeDownload();
				threadTimeDownload.start();
			}
			
		} else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
			if (downloadCancelled) {
				if (!downloadCancelPerformed) {
					sendMessageOfDownloadCancelled();
				}
				return;
			}
			
			downloadBitsAtIndex = cameraMedia.size;
			downloadBitsCompletedAtIndex = 0;
			
			ambaGetFile(cameraMedia.name, cameraMedia.ambarellaFileName, cameraMedia);
		}
	}
	
	public void formatSDCard() {
		showProgressBar(PROGRESS_BAR_ACTION_DISABLED,
				getResources().getString(
						R.string.progress_bar_description_formatting_sd_card));
		
		if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
			AsyncTaskRequest request = new AsyncTaskRequest();
			request.setType(AsyncTaskRequest.REQUEST_TYPE_FORMAT_SD_CARD);
			request.execute();
		} else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
			ambaFormatSDCard();
		}
	}
	
	public void openCheckFormatSDCard() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setMessage(
						getResources()
								.getString(
										R.string.dialog_message_format_fs_not_match_sd_card));

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(
				getResources().getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						formatSDCard();
					}
				});
		alertDialogBuilder.setNegativeButton(
				getResources().getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

	private void openWarningDialog(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(
				getResources().getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

    private class FMRadioWheelAdapter extends NumericWheelAdapter {
        public FMRadioWheelAdapter(Context context, int minValue, int maxValue, int stepValue) {
            super(context, minValue, maxValue, stepValue);

        }

        @Override
        public CharSequence getItemText(int index) {
            try {
                if (index >= 0 && index < getItemsCount()) {
                    int inputInt = minValue + (index * stepValue);

                    // 0 means no preset
                    if (inputInt == 0) {
                        return context.getResources().getString(R.string.empty);
                    }

                    return String.format(context.getResources().getConfiguration().locale, "%4.1f", (inputInt * 0.01f));
                }

            } catch (Exception ex) {
            }

            return null;
        }
    }

    public void openFMRadioDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.iteration > -1) {
            builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
        } else {
            builder.setTitle(setting.name.trim());
        }

        builder.setCancelable(false);
        builder.setMessage("");

        final View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_fmradio, null);
        final ImageView imageViewEnable = (ImageView) alertDialogView.findViewById(R.id.iv_enable);
        final WheelView wheelView = (WheelView) alertDialogView.findViewById(R.id.wv_fmradio);
        final EditText editText = (EditText) alertDialogView.findViewById(R.id.et_fmradio);
        final Button buttonNext = (Button) alertDialogView.findViewById(R.id.bt_fmradio_next);

        imageViewEnable.setSelected(setting.intCurrentValue != 0 ? true : false);

        // wheel picker
        int wheelIndex = 0;
        wheelView.setVisibleItems(5);
        wheelView.setEnabled(true);
        wheelView.setVisibility(View.VISIBLE);

        FMRadioWheelAdapter numericWheelAdapter = new FMRadioWheelAdapter(this, setting.valueMin, setting.valueMax, setting.valueStep);

        if (setting.intCurrentValue == 0) {
            numericWheelAdapter.maxValue = 0;
            numericWheelAdapter.minValue = 0;
            numericWheelAdapter.stepValue = 1;
        } else {
            wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
        }

        wheelView.setViewAdapter(numericWheelAdapter);
        wheelIndex = (wheelIndex <= -1 || wheelIndex >= numericWheelAdapter.getItemsCount()) ? 0 : wheelIndex;
        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
        wheelView.setCurrentItem(wheelIndex);

        // edit text
        editText.setSingleLine();
        editText.setInputType(setting.getInputType());
        editText.setVisibility(View.INVISIBLE);
        editText.setEnabled(false);

        builder.setView(alertDialogView);
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);
                // restore the original values on cancel
                setting.intCurrentValue = setting.intOrigValue;
                setting.stringCurrentValue = setting.stringOrigValue;
                dialog.cancel();
            }
        });


        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
        final AlertDialog alert = builder.create();

        imageViewEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                if (v.isSelected() == false) {

                    imageViewEnable.setSelected(true);

                    setting.intCurrentValue = setting.getFMRadioPresetValueForEmpty(data);

                    if (setting.intCurrentValue == 0) {
                        setting.intCurrentValue = setting.valueMin;
                    }

                    if (wheelView.getVisibility() == View.VISIBLE) {
                        wheelView.setEnabled(true);

                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = setting.valueMin;
                        numericWheelAdapter.maxValue = setting.valueMax;
                        numericWheelAdapter.stepValue = setting.valueStep;

                        int wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
                        wheelIndex = (wheelIndex <= -1 || wheelIndex >= wheelView.getViewAdapter().getItemsCount()) ? 0 : wheelIndex;
                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(wheelIndex);
                        wheelView.invalidateWheel(true);

                    } else {

                        String value = setting.getStringFromIntValue(MainActivity.this, 0x01);
                        editText.setEnabled(true);

                        if (value != null) {
                            editText.setText(value);
                            editText.setSelection(0, editText.getText().toString().length());
                        }
                        editText.requestFocus();
                        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                } else { // 누를 때마다 enable <-> disable toggle

                    imageViewEnable.setSelected(false);
                    setting.intCurrentValue = 0; // disable 선택시 wheel이나 edit text type에 상관 없이 intValue 값을 0으로 바꿔준다.

                    if (wheelView.getVisibility() == View.VISIBLE) {
                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = 0;
                        numericWheelAdapter.maxValue = 0;
                        numericWheelAdapter.stepValue = 1;

                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(0);

                        wheelView.invalidateWheel(true);
                        wheelView.setEnabled(false);

                    } else {
                        editText.setText(getResources().getString(R.string.empty)); // empty를 표시해 줌.
                        editText.setEnabled(false);
                    }
                }
            }
        });

        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<SenaCameraSetting> settings = data.getSettings();
                        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                        if (imageViewEnable.isSelected() == false) { // disable 일 경우 그냥 나간다
                            setting.intCurrentValue = 0; // 그리고 0을 저장해 준다.
                            alert.dismiss();

                        } else { // 그게 아닌 경우
                            if (wheelView.getVisibility() == View.VISIBLE) {
                                alert.dismiss();
                            // wheel 선택되어있을 때는 wheel을 움직일 때마다 intValue값을 바꾸고 있음

                            } else {
                                String text = editText.getText().toString().trim();
                                String error = setting.isValidFromStringDialog(MainActivity.this, text);

                                if (error != null && error.length() >= 1) {
                                    editText.setSelection(0, editText.getText().toString().length());
                                    alert.setMessage(error);

                                } else {
                                    alert.dismiss();
                                }
                            }
                        }
                    }
                });
            }
        });

        wheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                if (imageViewEnable.isSelected()) {
                    setting.intCurrentValue = setting.getIntValueFromNumericWheelAdapterIndex(newValue);
                    editText.setText(setting.getStringFromIntValue(MainActivity.this, 0x01));
                }
            }
        });

        if (setting.regularExpression != null && setting.regularExpression.length() > 0 && setting.regularExpressionType == SenaCameraSetting.REGULAR_EXPRESSION_TYPE_ON_CHANGE) {
            editText.addTextChangedListener(new TextWatcher() {
                private SenaCameraSetting item = data.getSettings().get(data.settingIndexSelected);
                private Pattern pattern = Pattern.compile(item.regularExpression);
                private String text = "";
                private int cursorIndex = 0;

                private boolean isValid(CharSequence dest) {
                    Matcher m = pattern.matcher(dest);
                    return m.matches();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (isValid(s)) {
                        this.text = s.toString();
                        this.cursorIndex = start;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isValid(s) == false) {
                        editText.setText(this.text);
                        editText.setSelection(this.cursorIndex);
                    }
                }
            });
        }

        buttonNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                if (wheelView.getVisibility() == View.VISIBLE) {
                    alert.setMessage(setting.regularExpressionMessage);

                    wheelView.setVisibility(View.INVISIBLE);
                    wheelView.setEnabled(false);

                    editText.setVisibility(View.VISIBLE);
                    editText.setEnabled(true);

                    String value = setting.getStringFromIntValue(MainActivity.this, 0x01);

                    if (imageViewEnable.isSelected()) {
                        if (value != null) {
                            editText.setText(value);
                            editText.setSelection(0, editText.getText().toString().length());
                        }
                        editText.requestFocus();
                        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    } else {
                        editText.setText(getResources().getString(R.string.empty));
                        editText.setEnabled(false);
                    }

                } else {
                    alert.setMessage("");

                    if (imageViewEnable.isSelected()) {
                        wheelView.setEnabled(true);

                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = setting.valueMin;
                        numericWheelAdapter.maxValue = setting.valueMax;
                        numericWheelAdapter.stepValue = setting.valueStep;

                        int wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
                        wheelIndex = (wheelIndex <= -1 || wheelIndex >= wheelView.getViewAdapter().getItemsCount()) ? 0 : wheelIndex;
                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(wheelIndex);
                        wheelView.invalidateWheel(true);

                    } else {
                        FMRadioWheelAdapter numericWheelAdapter = (FMRadioWheelAdapter) wheelView.getViewAdapter();
                        numericWheelAdapter.minValue = 0;
                        numericWheelAdapter.maxValue = 0;
                        numericWheelAdapter.stepValue = 1;

                        wheelView.setCyclic(wheelView.getViewAdapter().getItemsCount() > 50 ? true : false);
                        wheelView.setCurrentItem(0);
                        wheelView.invalidateWheel(true);
                        wheelView.setEnabled(false);
                    }

                    wheelView.setVisibility(View.VISIBLE);
                    editText.setEnabled(false);
                    editText.setVisibility(View.INVISIBLE);
                }
            }
        });

        alert.show();
    }

    public void openStringValueDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.iteration > -1) {
            builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
        } else {
            builder.setTitle(setting.name.trim());
        }

        builder.setCancelable(false);
        builder.setMessage(setting.regularExpressionMessage == null ? "" : setting.regularExpressionMessage);

        final EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setInputType(setting.getInputType());

        if (setting.getValueType() == SenaCameraSetting.VALUE_TYPE_STRING && setting.referenceValues.size() > 0 && setting.referenceValues.get(0).stringValue != null) {
            editText.setHint(setting.referenceValues.get(0).stringValue);
        }

        if (setting.regularExpression != null && setting.regularExpression.length() > 0 && setting.regularExpressionType == SenaCameraSetting.REGULAR_EXPRESSION_TYPE_ON_CHANGE) {
            editText.addTextChangedListener(new TextWatcher() {
                private SenaCameraSetting item = data.getSettings().get(data.settingIndexSelected);
                private Pattern pattern = Pattern.compile(item.regularExpression);
                private String text = "";
                private int cursorIndex = 0;

                private boolean isValid(CharSequence dest) {
                    Matcher m = pattern.matcher(dest);
                    return m.matches();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (isValid(s)) {
                        text = s.toString();
                        cursorIndex = start;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (isValid(s) == false) {
                        editText.setText(text);
                        editText.setSelection(cursorIndex);
                    }
                }
            });
        }

        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        builder.setView(editText);

        String value = null;
        if (setting.getValueType() == SenaCameraSetting.VALUE_TYPE_INT) {
            value = setting.getStringFromIntValue(this, 0x01);

        } else if (setting.stringCurrentValue != null && setting.stringCurrentValue.length() >= 1) {
            value = setting.stringCurrentValue;
        }

        if (value != null) {
            editText.setText(value);
            editText.setSelection(0, editText.getText().toString().length());
        }

        editText.requestFocus();
        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), null);
        final AlertDialog alert = builder.create();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String text = editText.getText().toString().trim();
                        ArrayList<SenaCameraSetting> settings = data.getSettings();
                        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                        String error = setting.isValidFromStringDialog(MainActivity.this, text);

                        if (error != null && error.length() >= 1) {
                            editText.setSelection(0, editText.getText().toString().length());
                            alert.setMessage(error);

                        } else {
                            if (setting.id == SenaCameraSetting.ID_WIFI_SSID || setting.id == SenaCameraSetting.ID_WIFI_ENCRYPTION_KEY) {
                                FragmentWifiSettings.newInstance().updateFragment();
                            }
                            alert.dismiss();
                        }
                    }
                });
            }
        });

        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    public void openInfoDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.type == SenaCameraSetting.TYPE_STATE) {
            builder.setTitle(setting.name.trim());
            builder.setMessage(setting.description);

        } else if (setting.type == SenaCameraSetting.TYPE_OPERATION) {
            builder.setTitle(setting.name.trim());
            builder.setMessage(setting.description);

        } else {
            if (setting.iteration > -1) {
                builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
            } else {
                builder.setTitle(setting.name.trim());
            }

            builder.setMessage(setting.description);
        }

        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void openMessageDialog(String message) {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.type == SenaCameraSetting.TYPE_STATE) {
            builder.setTitle(setting.name.trim());
        } else if (setting.type == SenaCameraSetting.TYPE_OPERATION) {
            builder.setTitle(setting.name.trim());
        } else {
            if (setting.iteration > -1) {
                builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
            } else {
                builder.setTitle(setting.name.trim());
            }
        }

        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void setVideoMode(int mode, String modeStr) {
        showProgressBar(PROGRESS_BAR_ACTION_DISABLED, MainActivity.this.getResources().getString(R.string.progress_bar_description_writing_data));
        if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            AsyncTaskRequest asyncTaskReq = new AsyncTaskRequest();
            asyncTaskReq.setType(AsyncTaskRequest.REQUEST_TYPE_SET_VIDEO_MODE);
            asyncTaskReq.intArg1 = mode;
            asyncTaskReq.strArg1 = modeStr;
            asyncTaskReq.execute();

        } else if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            boolean isAllow1920 = false;
            int i = data.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);
            for (int n = 0; n < ambarellaCameraSettings.size(); n++) {
                SenaAmbarellaCameraSetting setting = ambarellaCameraSettings.get(n);
                if (setting.getSettingIndex() == i) {
                    if ((mode > -1 && mode < setting.getOptions().size())) {
                        isAllow1920 = true;
                        ambarellaStopResetVF = SenaCameraData.AMBARELLA_STOP_RESET_VF_SETTING;
                        ambaStopVF();
                        break;
                    }
                }
            }
            if (!isAllow1920)
                hideProgressBar();
        }
    }

    public void openIntValueDialog() {
        navigationDrawerFragment.selectItem(MODE_SETTING_ITEMS);
    }

    public void openIntValueWithWheelPickerDialog() {
        ArrayList<SenaCameraSetting> settings = data.getSettings();
        SenaCameraSetting setting = settings.get(data.settingIndexSelected);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.iteration > -1) {
            builder.setTitle(String.format("%s %d", setting.name.trim(), setting.iteration + 1));
        } else {
            builder.setTitle(setting.name.trim());
        }
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }

        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<SenaCameraSetting> settings = data.getSettings();
                SenaCameraSetting setting = settings.get(data.settingIndexSelected);
                // restore the original values on cancel
                setting.intCurrentValue = setting.intOrigValue;
                setting.stringCurrentValue = setting.stringOrigValue;
                dialog.cancel();
            }

        });

        WheelView wheelPicker = new WheelView(this);
        wheelPicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wheelPicker.setVisibleItems(5);

        int wheelIndex;
        if(setting.referenceValues.size()>0){
            int size = setting.referenceValues.size();
            String[] strArr = new String[size];
            for(int i=0; i<size; i++){
                strArr[i] = setting.referenceValues.get(i).name;
            }
            wheelIndex = setting.getReferenceValueIndexWithIntValue(true);

            wheelPicker.setViewAdapter(new ArrayWheelAdapter<String>(this, strArr));
            wheelIndex = (wheelIndex <= -1 || wheelIndex >= setting.referenceValues.size()) ? 0 : wheelIndex;
        }
        else {
            NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(this, setting.valueMin, setting.valueMax, setting.valueStep);
            wheelIndex = setting.getNumericWheelAdapterIndexWithIntValue();
            wheelPicker.setViewAdapter(numericWheelAdapter);
            wheelIndex = (wheelIndex <= -1 || wheelIndex >= wheelPicker.getViewAdapter().getItemsCount()) ? 0 : wheelIndex;
        }

        wheelPicker.setCyclic(wheelPicker.getViewAdapter().getItemsCount() > 50 ? true : false);
        wheelPicker.setCurrentItem(wheelIndex);

         wheelPicker.addChangingListener(new OnWheelChangedListener() {
             @Override
             public void onChanged(WheelView wheel, int oldValue, int newValue) {
                 ArrayList<SenaCameraSetting> settings = data.getSettings();
                 SenaCameraSetting setting = settings.get(data.settingIndexSelected);

                 if(setting.referenceValues.size()>0){
                     setting.intCurrentValue = setting.referenceValues.get(newValue).intValue;
                     setting.stringCurrentValue = setting.referenceValues.get(newValue).intValue + "";
                 }
                 else{
                     setting.intCurrentValue = setting.getIntValueFromNumericWheelAdapterIndex(newValue);
                     setting.stringCurrentValue = setting.intCurrentValue + "";
                 }
             }
         });
        builder.setView(wheelPicker);
        builder.create().show();
    }

    public void openIntValueForMultiSelectionDialog() {
        int index = data.settingIndexSelected;
        SenaCameraSetting setting = data.getSettings().get(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.iteration > -1) {
            builder.setTitle(String.format("%s %d", setting.name.trim(), (setting.iteration + 1)));
        } else {
            builder.setTitle(setting.name.trim());
        }

        builder.setCancelable(false);

        builder.setPositiveButton(
                getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.setNegativeButton(
                getResources().getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        int length = setting.referenceValues.size();
        CharSequence[] items = new CharSequence[length];
        boolean[] itemsChecked = new boolean[setting.referenceValues.size()];

        for (int i = 0; i < length; i++) {
            items[i] = setting.referenceValues.get(i).name;
            itemsChecked[i] = (setting.referenceValues.get(i).intValue & setting.intCurrentValue) > 0;
        }

        builder.setMultiChoiceItems(items, itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int clickedIndex, boolean isChecked) {
                int index = data.settingIndexSelected;
                SenaCameraSetting setting = data.getSettings().get(index);

                if (isChecked) {
                    setting.intCurrentValue |= setting.referenceValues.get(clickedIndex).intValue;
                } else {
                    setting.intCurrentValue &= ~setting.referenceValues.get(clickedIndex).intValue;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void resetSettings() {
        int resId;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        resId = R.string.dialog_message_default_setting;
        builder.setMessage(getResources().getString(resId));
        builder.setCancelable(false);
        resId = R.string.dialog_yes;

        builder.setPositiveButton(getResources().getString(resId), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int resId = R.string.progress_bar_description_writing_data;
                showProgressBar(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(resId));

                if (data.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                    ambarellaStopResetVF = SenaCameraData.AMBARELLA_STOP_RESET_VF_FACTORY_RESET;
                    ambaStopVF();
                } else {
                    data.getCameraType();
                }
            }
        });

        resId = R.string.dialog_no;

        builder.setNegativeButton(getResources().getString(resId), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    public void applyCameraChange(int commandIndex) {
        switch (commandIndex) {
            case CameraSniffer.CAMERA_CHANGE_POWER_OFF:
            case CameraSniffer.CAMERA_CHANGE_WIFI_OFF: {
                initializeAsCameraNotConnected();
                navigationDrawerFragment.selectItem(MODE_DASHBOARD);
                hideProgressBar();
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_UI_MODE: {
                if (mode == MODE_LIVE_PREVIEW) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_SETTINGS: {
                if (mode == MODE_SETTINGS) {
                    FragmentSettings fragment = FragmentSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_SETTING_ITEMS) {
                    FragmentSettingItems fragment = FragmentSettingItems.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }else if (mode == MODE_LIVE_PREVIEW) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL: {
                if (mode == MODE_DASHBOARD) {
                    FragmentDashboard fragment = FragmentDashboard.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }else if (mode == MODE_LIVE_PREVIEW) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_RECORDING: {
                if (mode == MODE_DASHBOARD) {
                    FragmentDashboard fragment = FragmentDashboard.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_SETTINGS) {
                    FragmentSettings fragment = FragmentSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_WIFI_SETTINGS) {
                    FragmentWifiSettings fragment = FragmentWifiSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_SETTING_ITEMS) {
                    FragmentSettingItems fragment = FragmentSettingItems.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_LIVE_PREVIEW) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_MEDIA) {
                    FragmentMedia fragment = FragmentMedia.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_RECORDING_TIME: {
                if (mode == MODE_LIVE_PREVIEW) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_SD0: {
                if (mode == MODE_DASHBOARD) {
                    FragmentDashboard fragment = FragmentDashboard.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_SETTINGS) {
                    FragmentSettings fragment = FragmentSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_LIVE_PREVIEW) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == MODE_MEDIA) {
                    FragmentMedia fragment = FragmentMedia.newInstance();
                    if ((fragment != null) && (!fragment.storedMedia)) {
                        if (modePrevious == MODE_LIVE_PREVIEW) { // From live preview.
                            navigationDrawerFragment.selectItem(MODE_LIVE_PREVIEW);
                        } else {
                            navigationDrawerFragment.selectItem(MODE_DASHBOARD);
                        }
                    }
                }
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_TAKING_PHOTO: {
                if (statusCamera == STATUS_CAMERA_TAKING_PHOTO) {
                    showProgressBar(PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_taking_photo));
                } else {
                    hideProgressBar();
                }
            }
            break;

            case CameraSniffer.CAMERA_CHANGE_VF_START:
            case CameraSniffer.CAMERA_CHANGE_VF_STOP: {
                if (mode == MODE_LIVE_PREVIEW) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if ((mode == MODE_SETTINGS) || (mode == MODE_WIFI_SETTINGS) || (mode == MODE_SETTING_ITEMS)) {
                    if (ambarellaStopResetVF > -1) {
                        if (commandIndex == CameraSniffer.CAMERA_CHANGE_VF_STOP) {
                            if (ambarellaStopResetVF != SenaCameraData.AMBARELLA_STOP_RESET_VF_FACTORY_RESET) {
                                SenaCameraSetting setting = data.getSettings().get(data.settingIndexSelected);

                                for (int i = 0; i < ambarellaCameraSettings.size(); i++) {
                                    SenaAmbarellaCameraSetting ambarellaSetting = ambarellaCameraSettings.get(i);

                                    if ((ambarellaSetting.getSettingIndex() == data.settingIndexSelected) && (setting.intCurrentValue > -1) && (setting.intCurrentValue < ambarellaSetting.getOptions().size())) {
                                        ambaSetSetting(ambarellaSetting.getKey(), ambarellaSetting.getOptions().get(setting.intCurrentValue));
                                        break;
                                    }
                                }
                            } else {
                                ambaFactoryResetAndReboot();
                            }
                        } else if (commandIndex == CameraSniffer.CAMERA_CHANGE_VF_START) {
                            ambaGetRecordTime();
                            ambarellaStopResetVF = -1;
                        }
                    }
                }
            }
            break;
        }
    }

    public void readPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_folder_name), MODE_PRIVATE);
        appLaunched = sharedPreferences.getBoolean(KEY_APP_LAUNCHED, false);
        data.fileNameBitmapLivePreview = sharedPreferences.getString("KeyFileNameBitmapLivePreview", null);
        paused = sharedPreferences.getBoolean(KEY_PAUSED, false);
        wifiSSID = sharedPreferences.getString(KEY_WIFI_SSID, null);
    }

    public void savePreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_folder_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putBoolean(KEY_APP_LAUNCHED, appLaunched);
        editor.putString("KeyFileNameBitmapLivePreview", data.fileNameBitmapLivePreview);
        editor.putBoolean(KEY_PAUSED, paused);
        editor.putString(KEY_WIFI_SSID, wifiSSID);
        editor.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                for (int i = permissions.length - 1; i >= 0; --i) {
                    int grantResult = grantResults[i];
                }
                break;
        }
    }

    private class ThreadDownload extends Thread {
        boolean onThread = true;

        public void run() {
            int temp = 0;
            File file = null;
            String fileName;
            initializeDownloadData();
            downloadStarted = true;

            for (int i = 0; i < data.medias.size(); i++) {
                SenaCameraMedia media = data.medias.get(i);
                temp = media.checkDownloadStatus();

                if (temp > 0) {
                    downloadCount++;

                    if (temp == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD) {
                        downloadBits += media.size;
                    }
                }
            }

            if (wifiLock == null) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "DownloadMedia:");
                wifiLock.acquire();
            }

            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadMedia:");
                wakeLock.acquire();
            }

            if (threadTimeDownload == null) {
                threadTimeDownload = new ThreadTimeDownload();
                threadTimeDownload.start();
            }

            values = null;
            contentResolver = getContentResolver();
            collection = null;
            item = null;
            descriptor = null;

            for (int i = 0; onThread && (downloadCount > downloadCountCompleted) && (i < data.medias.size()); i++) {
                SenaCameraMedia media = data.medias.get(i);
                temp = media.checkDownloadStatus();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fileName = media.name.substring(media.name.lastIndexOf(File.separator) + 1);
                    File infoFile = new File(getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension));

                    // An existing info file marks the media as already downloaded.
                    if ((temp == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD) && (infoFile.exists())) {
                        temp = SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOADED;
                    }
                }

                if (temp == SenaCameraMedia.DOWNLOAD_STATUS_SELECTED) {
                    downloadCountCompleted++;
                } else if (temp == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOADED) {
                    downloadCountCompleted++;
                    downloadBitsCompleted += media.size;
                } else if (temp == SenaCameraMedia.DOWNLOAD_STATUS_DOWNLOAD) {
                    downloadIndex = i;
                    downloadBitsAtIndex = media.size;
                    downloadBitsCompletedAtIndex = 0;

                    if (threadTimeDownload == null) {
                        sendMessageOfDownloadStart();
                    }

                    // This file's own handles, so that a failure closes them and removes only
                    // this file's unfinished copy.
                    HttpURLConnection connection = null;
                    InputStream inputStream = null;
                    FileOutputStream stream = null;
                    file = null;
                    item = null;
                    descriptor = null;

                    try {
                        URL url = new URL("http://" + (CameraCommand.getCameraIp() + media.name));
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(CameraCommand.URL_CONNECTION_CONNECT_TIMEOUT);
                        connection.setReadTimeout(CameraCommand.URL_CONNECTION_READ_TIMEOUT);
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        connection.connect();
                        inputStream = connection.getInputStream();

                        if ((media.ambarellaFileName != null) && (media.ambarellaFileName.length() > 0)) {
                            fileName = media.ambarellaFileName;
                        } else {
                            fileName = media.name.substring(media.name.lastIndexOf(File.separator) + 1);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values = new ContentValues();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

                            if ((media.format == SenaCameraMedia.Format.mov) || (media.format == SenaCameraMedia.Format.avi) || (media.format == SenaCameraMedia.Format.mp4)) {
                                collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                            } else if (media.format == SenaCameraMedia.Format.jpeg) {
                                collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                            }

                            item = contentResolver.insert(collection, values);
                            descriptor = contentResolver.openFileDescriptor(item, "w", null);
                            stream = new FileOutputStream(descriptor.getFileDescriptor());
                        } else {
                            if (directoryStoredMedia == null) {
                                directoryStoredMedia = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.app_folder_name);
                            }

                            file = new File(MainActivity.getDirectoryStoredMedia(), fileName);

                            if (!isInsideDirectory(MainActivity.getDirectoryStoredMedia().getPath(), file)) {
                                inputStream.close();
                                connection.disconnect();
                                file = null;
                                throw new IOException("Invalid media file name: " + fileName);
                            }

                            file.createNewFile();
                            stream = new FileOutputStream(file);
                        }

                        byte[] buffer = new byte[1024];

                        while ((temp = inputStream.read(buffer)) > 0) {
                            stream.write(buffer, 0, temp);
                            downloadBitsCompletedAtIndex += temp;

                            if (!onThread) {
                                inputStream.close();
                                inputStream = null;
                                stream.close();
                                stream = null;
                                connection.disconnect();
                                connection = null;
                                break;
                            }
                        }

                        downloadCountCompleted++;
                        downloadBitsCompleted += downloadBitsAtIndex;
                        downloadBitsAtIndex = 0;

                        // file is assigned only on the pre-Q path. A stopped download deletes
                        // its partial file there, and its MediaStore item below.
                        if (!onThread && (file != null) && file.exists()) {
                            file.delete();
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (stream != null) {
                            stream.close();
                        }

                        if (connection != null) {
                            connection.disconnect();
                        }

                        // IS_PENDING was set to 1 on insert, which hides the item from other apps
                        // while it is written. It is cleared to 0 only after the descriptor is
                        // closed, so the item appears complete. A stopped download's item is
                        // deleted instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (descriptor != null) {
                                descriptor.close();
                            }

                            if (!onThread && (item != null)) {
                                contentResolver.delete(item, null, null);
                            } else if (values != null) {
                                values.clear();
                                values.put(MediaStore.MediaColumns.IS_PENDING, 0);

                                if (contentResolver != null) {
                                    contentResolver.update(item, values, null, null);
                                }
                            }
                        }

                        if (!onThread) {
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                        // Closes what this file opened and removes its unfinished copy.
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }

                            if (stream != null) {
                                stream.close();
                            }

                            if (descriptor != null) {
                                descriptor.close();
                            }
                        } catch (IOException closeException) {
                            closeException.printStackTrace();
                        }

                        if (connection != null) {
                            connection.disconnect();
                        }

                        if ((file != null) && file.exists()) {
                            file.delete();
                        }

                        if (item != null) {
                            contentResolver.delete(item, null, null);
                        }
                    }
                }
            }

            if (onThread) {
                sendMessageOfDownloadComplete();
            } else {
                sendMessageOfDownloadCancelled();
            }
        }

        public void stopThread() {
            onThread = false;
        }

        private boolean isInsideDirectory(String directory, File file) throws IOException {
            String basePath = new File(directory).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }
    }

	private class ThreadBitmap extends Thread {
		boolean onThread = true;

		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;

			String cameraIP = CameraCommand.getCameraIp();

			System.setProperty("http.keepAlive", "true");
			String urlString = "";
			SenaCameraMedia tMedia = data.mediaForBitmap;
			if (tMedia.bitmap == null) {
				String addrString = "http://" + cameraIP;
				try {
					String uriString = tMedia.name;
					String thumbdir = "/thumb/";
					uriString = uriString.replace("/SD/", thumbdir);
					urlString = addrString + uriString;

					// Retry with a new connection every second until the
					// thumbnail is served or callThreadBitmap ms have passed
					int waited = 0;
					int responseCode;
					while (true) {
						URL url = new URL(urlString);
						conn = (HttpURLConnection) url.openConnection();
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setConnectTimeout(CameraCommand.URL_CONNECTION_CONNECT_TIMEOUT);
						conn.setReadTimeout(CameraCommand.URL_CONNECTION_READ_TIMEOUT);
						conn.connect();
						responseCode = conn.getResponseCode();
						if (responseCode == HttpURLConnection.HTTP_OK)
							break;
						conn.disconnect();
						sleep(1000);
						waited += 1000;
						if (callThreadBitmap <= 0
								|| waited >= callThreadBitmap)
							break;
					}
					if (responseCode == HttpURLConnection.HTTP_OK) {
						is = conn.getInputStream();

						tMedia.bitmap = BitmapFactory.decodeStream(is);
						if (data.fileNameBitmapLivePreview == null
								|| !data.fileNameBitmapLivePreview
										.equals(tMedia.name)
								|| data.bitmapLivePreview == null) {
							data.bitmapLivePreview = tMedia.bitmap.copy(
									tMedia.bitmap.getConfig(), true);
							File f = getFileStreamPath("BitmapLivePreview.jpg");
							if (f != null) {
								if (f.exists())
									f.delete();
								OutputStream fo = null;
								try {
									f.createNewFile();
									fo = new FileOutputStream(f);
									data.bitmapLivePreview.compress(
											Bitmap.CompressFormat.JPEG, 100, fo);
									data.fileNameBitmapLivePreview = tMedia.name;
									savePreferences();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (fo != null)
										try {
											fo.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (Exception e) {
						}
					if (conn != null)
						conn.disconnect();
				}

				if (tMedia.bitmap != null) {
					// 0xFF000000 is opaque black
					tMedia.bitmap = FragmentLivePreview.getTopFilledBitmap(
							tMedia.bitmap, 160, 0xFF000000);
				}
			}
			sendMessageOfThreadBitmap();
			MainActivity.this.threadBitmap = null;
			MainActivity.this.callThreadBitmap = -1;
		}

		public void stopThread() {
			onThread = false;
		}

	}

	private class ThreadAmbarellaData extends Thread {
		final int port = 8787;

		Socket socket = null;
		InputStream input_stream = null;
		OutputStream output_stream = null;

		public void run() {

			try {
				InetSocketAddress socketAddr = new InetSocketAddress(
						InetAddress.getByName(CameraCommand.getCameraIp()), port);

				socket = new Socket();
				socket.connect(socketAddr, ServiceAmbarella.SOCKET_TIMEOUT);

				input_stream = socket.getInputStream();
				output_stream = socket.getOutputStream();

				byte[] buffer = new byte[ServiceAmbarella.INPUT_BUFFER_SIZE];
				int count;

				triggerThreadAmbarellaStatus();
				while (true) {
					count = input_stream.read(buffer);
					if (count < 0)
						throw new IOException("closed by the camera");
					if (count < 1)
						continue;

					if (MainActivity.this.ambarellaDataChannelType == ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_THUMB) {
						// thumbnail data
						MainActivity.this.ambarellaData.write(buffer, 0, count);
						Log.i("zo", "ThreadAmbarellaData received]" + count);
						Log.i("zo", "ThreadAmbarellaData received Total]"
								+ MainActivity.this.ambarellaData.size());
						MainActivity.this
								.sendMessageOfAmbarellaGetThumbCheck();
					} else if (MainActivity.this.ambarellaDataChannelType == ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_FILE) {
						// file download with progress updates
						MainActivity.this.downloadFileOutputStream.write(
								buffer, 0, count);
						MainActivity.this.downloadBitsCompletedAtIndex += count;
						MainActivity.this.sendMessageOfThreadTimeDownload();
					} else if (MainActivity.this.ambarellaDataChannelType == ServiceAmbarella.AMBA_DATA_CHANNEL_TYPE_GET_PHOTO_MEDIA_FILE) {
						MainActivity.this.downloadFileOutputStream.write(
								buffer, 0, count);
						MainActivity.this.downloadBitsCompletedAtIndex += count;
					}
				}
			} catch (Exception e) {
				// UnknownHostException, IOException
				stopThread();

				Message msg = handler.obtainMessage();
				msg.what = HANDLER_AMBARELLA_RESPONSE_DISCONNECTED;
				handler.sendMessage(msg);
			}
		}

		public void stopThread() {
			if (input_stream != null) {
				try {
					input_stream.close();
				} catch (Exception e) {
				}
				input_stream = null;
			}
			if (output_stream != null) {
				try {
					output_stream.close();
				} catch (Exception e) {
				}
				output_stream = null;
			}
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (Exception e) {
				}
			}
			MainActivity.this.threadAmbarellaData = null;
		}
	}

	private class ThreadAmbarellaCommand extends Thread {
		final int port = 7878;

		Socket socket = null;
		InputStream input_stream = null;
		OutputStream output_stream = null;

		public void run() {

			try {
				InetSocketAddress socketAddr = new InetSocketAddress(
						InetAddress.getByName(CameraCommand.getCameraIp()), port);

				socket = new Socket();
				socket.connect(socketAddr, ServiceAmbarella.SOCKET_TIMEOUT);

				input_stream = socket.getInputStream();
				output_stream = socket.getOutputStream();

				byte[] buffer = new byte[ServiceAmbarella.INPUT_BUFFER_SIZE];
				int count;
				String s;

				ServiceAmbarella.localIp = socket.getLocalAddress().getHostAddress();
					
				startThreadAmbarellaData();
				
				while (true) {
					count = input_stream.read(buffer);
					if (count < 0) {
						throw new IOException("closed by the camera");
					}
					if (count < 1) {
						continue;
					}

					s = new String(buffer, 0, count, "UTF-8");
					Log.i("zo", "ThreaCommand Response Buffer]"	+ MainActivity.this.ambarellaResponseBuffer);
					Log.i("zo", "ThreaCommand Response]" + s);

					Log.i("zo", "=>]"
							+ MainActivity.this.ambarellaResponseBuffer + s
							+ "[<=");
					// Keep buffering until a complete response has been applied
					if (MainActivity.this.applyAmbarellaResponse(MainActivity.this.ambarellaResponseBuffer + s))
						MainActivity.this.ambarellaResponseBuffer = "";
					else
						MainActivity.this.ambarellaResponseBuffer += s;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// UnknownHostException, IOException
				stopThread();

				Message msg = handler.obtainMessage();
				msg.what = HANDLER_AMBARELLA_RESPONSE_DISCONNECTED;
				handler.sendMessage(msg);
				ServiceAmbarella.localIp = null;
			}
		}

		public void write(String s) {
			byte[] cmd;
			try {
				cmd = s.getBytes("UTF-8");
				int length = cmd.length;
				Log.i("zo", "threadCommand write]" + s + "/" + length);

				String hexDump = "";
				for (int i = 0; i < length; i++) {
					hexDump += String.format("%02X", cmd[i]);
					if (i % 8 == 7)
						hexDump += "\n";
					else
						hexDump += " ";
				}
				Log.i("zo", hexDump);

				sleep(100);
				output_stream.write(cmd, 0, length);
				output_stream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void stopThread() {
			if (input_stream != null) {
				try {
					input_stream.close();
				} catch (Exception e) {
				}
				input_stream = null;
			}
			if (output_stream != null) {
				try {
					output_stream.close();
				} catch (Exception e) {
				}
				output_stream = null;
			}
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				} catch (Exception e) {
				}
			}
			MainActivity.this.threadAmbarellaCommand = null;
		}
	}
}
