package com.cyteno.senacamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.service.ServiceAmbarella;
import com.cyteno.senacamera.service.ServiceDownload;
import java.io.File;

public class MainActivity extends FragmentActivity
implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static Context context = null;

    public static String directoryStoredMedia;
    public static boolean isAPArm64 = false;

    ProgressBar progressBar = null;
    TextView tvProgressBar = null;
    LinearLayout llProgressBarCancelDownloading = null;
    Button btProgressBarCancelDownloading = null;

    public SenaCameraData data = null;

    ProgressBar progressBarHorizontal = null;
    LinearLayout llProgressBarHorizontal = null;

    boolean downloadCancelled = false;

    RelativeLayout rlProgressBar = null;

    private ThreadTime threadTime = null;
    private ThreadBitmap threadBitmap = null;
    private ThreadDownload threadDownload = null;
    private ThreadAmbarellaData threadAmbarellaData = null;
    private ThreadAmbarellaCommand threadAmbarellaCommand = null;
    private ThreadAmbarellaResponseCheck threadAmbarellaResponseCheck;

    Handler handler = null;

    public int statusWifi;
    public int statusCamera;
    public long uptimeRecording;
    public long timeRecording;

    public boolean serviceAmbarellaStarted;
    boolean serviceDownloadStarted;

    public CameraSniffer cameraSniffer = null;

    public NavigationDrawerFragment navigationDrawerFragment;

    private class ThreadTime extends Thread {
        boolean onPlaying = true;

        @Override
        public void run() {
            // Ticks about once a second, and posts only while cameraTime is non-null.
            while (onPlaying) {
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cameraTime != null) {
                    sendMessageOfThreadTime();
                }
            }
        }

        /**
         * The loop exits only after the current sleep, so one more tick can arrive up to 1 s
         * later.
         */
        public void stopPlay() {
            onPlaying = false;
        }
    }

    // Reports a missing response if no data channel has been set up before the timeout expires.
    private class ThreadAmbarellaResponseCheck extends Thread {
        /**
         * Both timeouts are passed to sleep and so are in milliseconds: 10000 is 10 s, 4000 is 4
         * s.
         */
        static final int AMBARELLA_RESPONSE_TIMEOUT = 10000;
        static final int AMBARELLA_RESPONSE_TIMEOUT_INIT = 4000;
        private int timeout;
        private boolean cancelled;

        public ThreadAmbarellaResponseCheck(int timeout) {
            this.timeout = timeout;
            cancelled = false;
        }

        public ThreadAmbarellaResponseCheck() {
            this(AMBARELLA_RESPONSE_TIMEOUT);
        }

        @Override
        public void run() {
            cancelled = false;
            try {
                sleep(timeout);
                // The missing-response message is posted only if the channel type is still -1
                // after the full sleep; a cancel interrupts the sleep and skips this check.
                if (ambarellaDataChannelType == -1) {
                    sendMessageOfThreadAmbarellaResposneCheck();
                }
            } catch (Exception e) {
                // interrupted by cancel()
            }
            // Clears the shared field only if this thread is still the current check, so a newer
            // check started after a cancel keeps its reference.
            if (equals(threadAmbarellaResponseCheck)) {
                threadAmbarellaResponseCheck = null;
            }
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Creates and ensures that the directory exists where media files are stored.
     *
     * @return A File object for the directory where media will be stored
     */
    public static File getDirectoryStoredMedia() {
        // directoryStoredMedia must already be set by onCreate; if it is null, new File throws
        // NullPointerException.
        File folderFile = new File(directoryStoredMedia);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        // The info folder is skipped until context is assigned at the end of onCreate.
        if(MainActivity.getContext()!=null){
            String folderPath;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                folderPath = MainActivity.getContext().getExternalFilesDir(null) + File.separator +
                        MainActivity.getContext().getResources().getString(R.string.info_folder_name);
            }else{
                folderPath = directoryStoredMedia + File.separator +
                        MainActivity.getContext().getResources().getString(R.string.info_folder_name);
            }
            File infoFolderFile = new File(folderPath);
            if(!infoFolderFile.exists()){
                // mkdir creates only the last path element, so this fails quietly if the parent
                // folder is missing.
                infoFolderFile.mkdir();
            }
        }

        return folderFile;
    }

    public static String intToIp(int inetInt) {
        // The gateway int from DhcpInfo holds the first octet in its low byte, so bytes are read
        // lowest first; 0x0101A8C0 gives 192.168.1.1.
        return ((inetInt >>> 0) & 0xFF) + "."
                + ((inetInt >>> 8) & 0xFF) + "."
                + ((inetInt >>> 16) & 0xFF) + "."
                + ((inetInt >>> 24) & 0xFF);
    }


    /**
     * Drops any queued message with the same code before posting, so repeated triggers collapse
     * into one delivery of the latest text. handler must already be assigned, or this throws
     * NullPointerException.
     */
    public void triggerHandler(int type, String msg) {
        if (handler.hasMessages(type)) {
            handler.removeMessages(type);
        }
        Message message = handler.obtainMessage();
        message.what = type;
        // obj is left unset when msg is null, so receivers must handle a missing text.
        if (msg != null) {
            message.obj = msg;
        }
        handler.sendMessage(message);
    }

    public void stopThreadAmbarellaResponseCheck() {
        if (threadAmbarellaResponseCheck != null) {
            threadAmbarellaResponseCheck.cancel();
            threadAmbarellaResponseCheck = null;
        }
    }

    /**
     * Cancels any pending check before starting a new one, so at most one timeout is outstanding
     * and the timer restarts from zero.
     */
    public void startThreadAmbarellaResponseCheck() {
        if (threadAmbarellaResponseCheck != null) {
            stopThreadAmbarellaResponseCheck();
        }
        if (threadAmbarellaResponseCheck == null) {
            threadAmbarellaResponseCheck = new ThreadAmbarellaResponseCheck();
            threadAmbarellaResponseCheck.start();
        }
    }

    /**
     * Same as the no-argument version, but with a caller-chosen timeout in milliseconds.
     */
    public void startThreadAmbarellaResponseCheck(int timeout) {
        if (threadAmbarellaResponseCheck != null) {
            stopThreadAmbarellaResponseCheck();
        }
        if (threadAmbarellaResponseCheck == null) {
            threadAmbarellaResponseCheck = new ThreadAmbarellaResponseCheck(timeout);
            threadAmbarellaResponseCheck.start();
        }
    }

    public void startThreadAmbarellaCommand() {
        if (threadAmbarellaCommand == null) {
            threadAmbarellaCommand = new ThreadAmbarellaCommand();
            threadAmbarellaCommand.start();
        }
    }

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
     * Both the command and data threads are needed for a session. If either is missing, both are
     * stopped, the session is ended and code 1025 is posted; otherwise a session is started.
     */
    public void triggerThreadAmbarellaStatus() {
        if ((threadAmbarellaCommand == null) || (threadAmbarellaData == null)) {
            ambaStopSession();
            stopThreadAmbarellaCommand();
            stopThreadAmbarellaData();
            triggerHandler(1025, null);
        } else {
            ambaStartSession();
        }
    }

    public void sendMessageOfThreadAmbarellaResposneCheck() {
        triggerHandler(1022, null);
    }

    public void sendMessageOfAmbarellaGetThumbCheck() {
        triggerHandler(1023, null);
    }

    public void sendMessageOfAmbarellaMakeToast(String message) {
        triggerHandler(1008, message);
    }

    public void sendMessageOfAmbarellaMoveToDashboard() {
        triggerHandler(1009, null);
    }

    public void senaMessageOfAmbarellaMoveToMedia() {
        triggerHandler(1010, null);
    }

    public void sendMessageOfAmbarellaFragmentSettingsUpdate() {
        triggerHandler(1011, null);
    }

    public void sendMessageOfAmbarellaFragmentWifiSettingsUpdate() {
        triggerHandler(1013, null);
    }

    public void sendMessageOfAmbarellaFragmentSettingItemsUpdate() {
        triggerHandler(1012, null);
    }

    public void sendMessageOfAmbarellaFragmentLivePreviewUpdate() {
        triggerHandler(1014, null);
    }

    public void sendMessageOfAmbarellaFragmentLivePreviewFinishResume() {
        triggerHandler(1015, null);
    }

    public void sendMessageOfAmbarellaFragmentMediaUpdate() {
        triggerHandler(1016, null);
    }

    public void sendMessageOfAmbarellaFragmentMediaRequestDeleteMedia() {
        triggerHandler(1017, null);
    }

    public void sendMessageOfAmbarellaFragmentRtspMediaPlayerRequestDeleteMedia() {
        triggerHandler(1018, null);
    }

    public void sendMessageOfAmbarellaOpenCheckFormatSDCard() {
        triggerHandler(1019, null);
    }

    public void sendMessageOfAmbarellaOpenWarningDialog(String message) {
        triggerHandler(1020, message);
    }

    public void sendMessageOfHideProgressBar() {
        triggerHandler(1021, null);
    }

    public void sendMessageOfThreadBitmap() {
        triggerHandler(1007, null);
    }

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
     * Same collapsing pattern as triggerHandler, without a message text; the download and timer
     * helpers below work the same way.
     */
    public void sendMessageOfDownloadStart() {
        if (handler.hasMessages(1003)) {
            handler.removeMessages(1003);
        }
        Message message = handler.obtainMessage();
        message.what = 1003;
        handler.sendMessage(message);
    }

    public void sendMessageOfDownloadComplete() {
        if (handler.hasMessages(1004)) {
            handler.removeMessages(1004);
        }
        Message message = handler.obtainMessage();
        message.what = 1004;
        handler.sendMessage(message);
    }

    public void sendMessageOfDownloadCancelled() {
        if (handler.hasMessages(1005)) {
            handler.removeMessages(1005);
        }
        Message message = handler.obtainMessage();
        message.what = 1005;
        handler.sendMessage(message);
    }

    public void sendMessageOfDownloadFailed() {
        if (handler.hasMessages(1006)) {
            handler.removeMessages(1006);
        }
        Message message = handler.obtainMessage();
        message.what = 1006;
        handler.sendMessage(message);
    }

    public void sendMessageOfThreadTimeDownload() {
        if (handler.hasMessages(1002)) {
            handler.removeMessages(1002);
        }
        Message message = handler.obtainMessage();
        message.what = 1002;
        handler.sendMessage(message);
    }

    public void sendMessageOfThreadTime() {
        if (handler.hasMessages(1001)) {
            handler.removeMessages(1001);
        }
        Message message = handler.obtainMessage();
        message.what = 1001;
        handler.sendMessage(message);
    }

    /**
     * time is in seconds and is applied only while statusCamera is 1. For time = 90,
     * uptimeRecording becomes now - 90000 and timeRecording becomes 90000. The ticker is restarted
     * so its ticks follow the new start time.
     */
    public void setTimeRecording(long time) {
        if (statusCamera == 1) {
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
     * statusWifi is forced to 1 on every call. For camera type 0 the sniffer is created once and
     * then reused.
     */
    public void setStatusCamera(int status) {

        statusWifi = 1; //Assume wifi is always on

        if (data.getCameraType() == 0) {
            if ((statusWifi == 1) && (cameraSniffer == null)) {
                cameraSniffer = new CameraSniffer();
                cameraSniffer.setActivity(this);
                cameraSniffer.start();
            }
        }

        // Status 1 starts the timer only on a change into 1, so repeated reports do not reset the
        // elapsed time.
        if (status == 1) {

            if (statusCamera != 1) {
                statusCamera = 1;
                uptimeRecording = System.currentTimeMillis();
                timeRecording = 0;
                if (threadTime != null) {
                    threadTime.stopPlay();
                    threadTime = null;
                }
                threadTime = new ThreadTime();
                threadTime.start();
            }
        } else if (status == 0) {

            // Status 0 stops the ticker and zeroes both time fields.
            if (statusCamera != 0) {
                if (threadTime != null) {
                    threadTime.stopPlay();
                    threadTime = null;
                }
                statusCamera = 0;
                uptimeRecording = 0;
                timeRecording = 0;
            }
        } else {
            // Any other status is stored only when not recording, so it cannot end a recording in
            // progress.
            if (statusCamera != 1) {
                statusCamera = status;
            }
        }

    }

    /**
     * Returns null when there is no DHCP info or the gateway is 0.
     */
    public String getGateway() {
        DhcpInfo dhcpInfo = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        if (dhcpInfo != null && dhcpInfo.gateway != 0) {
            return intToIp(dhcpInfo.gateway);
        }
        return null;
    }

    public void startServiceAmbarella() {
        Intent intent = new Intent(MainActivity.this, ServiceAmbarella.class);
        String cameraIp = CameraCommand.getCameraIp();
        intent.putExtra(getResources().getString(R.string.service_ambarella_camera_ip), cameraIp);
        startService(intent);
        // Set as soon as the start request is sent, not when the service is running.
        serviceAmbarellaStarted = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1001:
                break;
            // On RESULT_OK, request 4147 deletes media. Request 1001 is consumed without action
            // and never reaches the superclass.
            case 4147:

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

        isAPArm64 = false;
        // Before Lollipop, any ABI not starting with "armeabi" counts as 64-bit, so an x86 device
        // also sets the flag.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            if (Build.CPU_ABI != null && Build.CPU_ABI.startsWith("armeabi")) {
                isAPArm64 = false;
            }else{
                isAPArm64 = true;
            }
        } else{
            // From Lollipop on, the flag is set when the device lists any 64-bit ABI.
            if(Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0){
                isAPArm64 = true;
            }else{
                isAPArm64 = false;
            }
        }

        // permitAll lets disk and network calls run on the main thread without StrictMode
        // penalties.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        directoryStoredMedia = Environment.getExternalStorageDirectory().getPath()
                + File.separator + getResources().getString(R.string.app_folder_name);

        // The top media folder is created here only before Q. From Q on, the info folder is placed
        // under the app-specific files directory instead.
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
        // Turns off HTTP keep-alive for URL connections, so each request opens a new connection.
        System.setProperty("http.keepAlive", "false");

        initialize();

        readPreferences();

        setContentView(R.layout.activity_main);

        rlProgressBar = (RelativeLayout) findViewById(R.id.rl_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        llProgressBarHorizontal = (LinearLayout) findViewById(R.id.progress_ll_progress_bar_horizontal);
        progressBarHorizontal = (ProgressBar) findViewById(R.id.progress_bar_horizontal);
        tvProgressBar = (TextView) findViewById(R.id.progress_description);
        llProgressBarCancelDownloading = (LinearLayout) findViewById(R.id.progress_ll_cancel_downloading);
        btProgressBarCancelDownloading = (Button) findViewById(R.id.progress_bt_cancel_downloading);
        btProgressBarCancelDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types 0 and 2 cancel by stopping the download service and hiding the progress
                // bar right away. Type 1 sets downloadCancelled and asks the camera to cancel the
                // transfer.
                if ((data.getCameraType() == 0) || (data.getCameraType() == 2)) {
                    showProgressBar(2, getResources().getString(R.string.progress_bar_description_downloading_media_cancelling));

                    if (serviceDownloadStarted) {
                        serviceDownloadStarted = false;
                        Intent intent = new Intent(MainActivity.this, ServiceDownload.class);
                        stopService(intent);
                    }

                    hideProgressBar();
                    // Undoes the keep-screen-on flag so the screen can turn off once the download
                    // is cancelled.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else if (data.getCameraType() == 1) {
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
        navigationDrawerFragment.selectItem(0);

        // Assigned last, so getContext returns null until onCreate has finished.
        context = this;
    }

}
