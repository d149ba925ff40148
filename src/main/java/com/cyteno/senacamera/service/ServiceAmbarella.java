/*
 * Connects to a camera at an IP address given in the start intent, using two TCP sockets. The
 * command channel forwards JSON requests that arrive by broadcast and rebroadcasts each chunk of
 * text the camera sends back. The data channel's incoming bytes are read and dropped.
 * onStartCommand saves the IP, starts the command thread and registers a receiver on a background
 * HandlerThread. Once connected, the command thread starts the data thread, which then reports the
 * combined status. When either thread fails, it clears its own field and calls sendServiceStatus,
 * which stops the other thread and the service; static helpers build the JSON request strings with
 * Gson.
 */
package com.cyteno.senacamera.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.gson.Gson;
import com.cyteno.senacamera.R;
import com.cyteno.senacamera.ambarella.AmbaRequest;
import com.cyteno.senacamera.ambarella.AmbaRequestCancelFileXfer;
import com.cyteno.senacamera.ambarella.AmbaRequestDeleteFile;
import com.cyteno.senacamera.ambarella.AmbaRequestFormatSDCard;
import com.cyteno.senacamera.ambarella.AmbaRequestGetFile;
import com.cyteno.senacamera.ambarella.AmbaRequestGetMediaInfo;
import com.cyteno.senacamera.ambarella.AmbaRequestGetSetting;
import com.cyteno.senacamera.ambarella.AmbaRequestGetSingleSettingOptions;
import com.cyteno.senacamera.ambarella.AmbaRequestGetThumb;
import com.cyteno.senacamera.ambarella.AmbaRequestLS;
import com.cyteno.senacamera.ambarella.AmbaRequestResetVF;
import com.cyteno.senacamera.ambarella.AmbaRequestSetClntInfo;
import com.cyteno.senacamera.ambarella.AmbaRequestSetSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

public class ServiceAmbarella extends Service {
    /*
    사용 예제)
    1. 카메라 IP를 지정하여 서비스를 시작한다
        Intent intent = new Intent(this, ServiceAmbarella.class);
        intent.putExtra(getResources().getString(R.string.service_ambarella_camera_ip), "카메라 IP");
        startService(intent);
    2. 접속 상태는 아래 브로드캐스트로 전달된다
        BSAResponseStatusConnected      //명령/데이터 채널이 모두 접속되었다
        BSAResponseStatusDisconnected   //접속이 끊겨 서비스가 종료되었다
    3. 서비스가 리슨하고 있는 BSARequestCommand 브로드 캐스트로 원하는 명령을 전송 할 수 있다
        명령은 getJSonAmba*가 붙은 함수로 JSon 요청을 만들면 간편하다
        예)
        String strJson = getJSonAmbaXXX(param);
        Intent intent = new Intent("BSARequestCommand");
        intent.putExtra(getResources().getString(R.string.broadcast_ambarella_request_command), strJson);
        sendBroadcast(intent);
    4. 카메라의 응답은 BSAResponseCommand 브로드 캐스트로 전달된다
        String strJson = intent.getStringExtra(getResources().getString(R.string.broadcast_ambarella_response_command));
    */

    final static public String BSA_REQUEST_STATUS = "BSARequestStatus";
    /**
     * Status actions are broadcast with this app's package set on the intent, so only receivers
     * inside the app get them.
     */
    final static public String BSA_RESPONSE_STATUS_CONNECTED = "BSAResponseStatusConnected";
    final static public String BSA_RESPONSE_STATUS_DISCONNECTED = "BSAResponseStatusDisconnected";
    /**
     * The request intent carries the JSON text under the resource-defined request extra key; it is
     * handled only after onStartCommand has registered the receiver.
     */
    final static public String BSA_REQUEST_COMMAND = "BSARequestCommand";
    /**
     * Each read from the command socket becomes one broadcast with this action; no framing is
     * applied, so a broadcast holds whatever bytes that read returned.
     */
    final static public String BSA_RESPONSE_COMMAND = "BSAResponseCommand";
    final static public String BSA_RESPONSE_DATA = "BSAResponseData";

    /**
     * Set from the start intent and read by both threads when they resolve the camera address.
     */
    String cameraIp = null;
    /**
     * Null means the channel is down: stopThreadCommand and the thread's own stopThread both clear
     * it, and sendServiceStatus and the receiver test it.
     */
    ThreadCommand threadCommand = null;
    ThreadData threadData = null;
    BroadcastReceiver broadcastReceiver = null;
    /**
     * Runs the broadcast callbacks, so a command's blocking wait and socket write stay off the
     * main thread.
     */
    HandlerThread threadReceiver = null;

    final static public String CHARSET_ENCODING_NAME = "UTF-8";
    final static public int ERROR_AMBA_INVALID_OPERATION = -14;

    final static public int AMBA_DATA_CHANNEL_TYPE_GET_THUMB = 0;
    final static public int AMBA_DATA_CHANNEL_TYPE_GET_FILE = 1;
    final static public int AMBA_DATA_CHANNEL_TYPE_GET_PHOTO_MEDIA_FILE = 2;

    final static public int NOTIFICATION_AMBA_GET_RECORD_TIME = 1;
    final static public int NOTIFICATION_AMBA_GET_BATTERY_LEVEL = 2;
    final static public int NOTIFICATION_AMBA_GET_ALL_CURRENT_SETTINGS = 3;
    final static public int NOTIFICATION_AMBA_GET_SD0 = 4;
    final static public int NOTIFICATION_AMBA = 7;

    /**
     * A second call while a thread object exists does nothing; the connection itself happens
     * inside run, not here.
     */
    public void startThreadCommand() {
        if (threadCommand == null) {
            threadCommand = new ThreadCommand();
            threadCommand.start();
        }
    }

    /**
     * Closing the socket makes the read blocked in run throw, so the thread exits through its
     * catch block.
     */
    public void stopThreadCommand() {
        if (threadCommand != null) {
            threadCommand.stopThread();
            threadCommand = null;
        }
    }

    public void startThreadData() {
        if (threadData == null) {
            threadData = new ThreadData();
            threadData.start();
        }
    }

    public void stopThreadData() {
        if (threadData != null) {
            threadData.stopThread();
            threadData = null;
        }
    }

    /**
     * Both channels are required: if either field is null, both are stopped, the disconnected
     * status is sent and the service stops; otherwise it reports connected. Example: the data
     * socket fails to connect, its stopThread nulls threadData, and this call then stops the
     * command thread too.
     */
    public void sendServiceStatus() {
        if (threadCommand == null || threadData == null) {
            stopThreadCommand();
            stopThreadData();

            sendBroadcast(BSA_RESPONSE_STATUS_DISCONNECTED);
            stopSelf();
        } else {
            sendBroadcast(BSA_RESPONSE_STATUS_CONNECTED);
        }
    }

    public void readPreferences() {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.service_ambarella_preference), Context.MODE_PRIVATE);
        cameraIp = prefs.getString(getResources().getString(R.string.service_ambarella_camera_ip), null);
    }

    /**
     * clear removes every other key in this preference file before the IP is written, and commit
     * writes synchronously on the calling thread.
     */
    public void savePreferences() {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.service_ambarella_preference), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putString(getResources().getString(R.string.service_ambarella_camera_ip), cameraIp);
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Commands go to the socket, which must not be written on the main thread.
        threadReceiver = new HandlerThread("ServiceAmbarellaReceiver");
        threadReceiver.start();
    }

    /**
     * Overloads Context.sendBroadcast(Intent) for a bare action; setPackage limits delivery to
     * this app.
     */
    public void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The camera's text travels under the response extra key that listeners read.
     */
    public void sendBroadcastReponse(String action, String data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(getResources().getString(R.string.broadcast_ambarella_response_command), data);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Setup runs only while a channel is missing, so a repeat start while connected neither
     * reconnects nor registers again. With START_STICKY, a system restart can pass a null intent;
     * reading the extra then throws, and the catch stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (threadCommand == null || threadData == null) {
            try {
                // A missing extra leaves the IP null.
                cameraIp = intent.getStringExtra(getResources().getString(R.string.service_ambarella_camera_ip));
                savePreferences();
                startThreadCommand();
            } catch (Exception e) {
                // A failure here stops the service before any receiver is registered.
                stopSelf();
                return START_NOT_STICKY;
            }

            // Drops a receiver left from an earlier start so each request is not handled twice.
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BSA_REQUEST_STATUS)) {
                        // 상태 요청에는 응답하지 않는다
                    } else if (intent.getAction().equals(BSA_REQUEST_COMMAND)) {
                        // Copied to a local because the command thread can null the field between
                        // the check and the call.
                        ThreadCommand thread = threadCommand;
                        if (thread != null) {
                            String request = intent.getStringExtra(getResources().getString(R.string.broadcast_ambarella_request_command));
                            // write waits until the connect attempt finishes, so this blocks the
                            // receiver's HandlerThread, not the caller.
                            thread.write(request);
                        }
                    }
                }
            };
            // From API 33 a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED refuses these actions from other apps. The same receiver is
            // registered once per action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, new IntentFilter(BSA_REQUEST_STATUS), null, new Handler(threadReceiver.getLooper()), Context.RECEIVER_NOT_EXPORTED);
                registerReceiver(broadcastReceiver, new IntentFilter(BSA_REQUEST_COMMAND), null, new Handler(threadReceiver.getLooper()), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, new IntentFilter(BSA_REQUEST_STATUS), null, new Handler(threadReceiver.getLooper()));
                registerReceiver(broadcastReceiver, new IntentFilter(BSA_REQUEST_COMMAND), null, new Handler(threadReceiver.getLooper()));
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first so no command reaches a socket that is being closed.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        threadReceiver.quit();
        stopThreadData();
        stopThreadCommand();

        // Closing the sockets also runs each thread's catch block, which can send the disconnected
        // status again, so listeners may get it more than once.
        sendBroadcast(BSA_RESPONSE_STATUS_DISCONNECTED);
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        stopThreadData();
        stopThreadCommand();

        sendBroadcast(BSA_RESPONSE_STATUS_DISCONNECTED);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Owns the command socket: run connects and reads replies on this thread, while write is
     * called from the receiver's HandlerThread.
     */
    private class ThreadCommand extends Thread {
        final int port = 7878;
        Socket socket = null;
        InputStream input_stream = null;
        OutputStream output_stream = null;
        // Counted down once the connection is made or has failed; a command waits for it.
        final CountDownLatch connecting = new CountDownLatch(1);

        @Override
        public void run() {
            try {
                // InetAddress.getByName with a null host returns the loopback address, so a
                // missing IP still produces a connect attempt.
                InetSocketAddress socketaddress = new InetSocketAddress(InetAddress.getByName(cameraIp), port);
                socket = new Socket();
                // SOCKET_TIMEOUT (1000 ms) limits only the connect; no read timeout is set, so the
                // read loop blocks until data arrives or the socket closes.
                socket.connect(socketaddress, SOCKET_TIMEOUT);

                input_stream = socket.getInputStream();
                output_stream = socket.getOutputStream();
                // Released only after both streams are assigned, so a waiting write sees a usable
                // output stream.
                connecting.countDown();
                byte[] buffer = new byte[INPUT_BUFFER_SIZE];

                // Published to the static field that getJSonAmbaSetClntInfo reads; it is null
                // before a connection and reset after a failure.
                localIp = socket.getLocalAddress().getHostAddress();

                // 데이터 채널이 접속되면 접속 상태를 알린다
                startThreadData();
                while (true) {
                    // A return of -1 means the camera closed the stream, and it is turned into an
                    // exception so the catch block handles teardown.
                    int received = input_stream.read(buffer);
                    if (received < 0) {
                        throw new IOException("closed by the camera");
                    }
                    if (received < 1) {
                        continue;
                    }
                    // Each chunk is decoded as UTF-8 on its own, up to INPUT_BUFFER_SIZE bytes at
                    // a time.
                    String command = new String(buffer, 0, received, CHARSET_ENCODING_NAME);
                    sendBroadcastReponse(BSA_RESPONSE_COMMAND, command);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Counting down here as well releases any write still waiting after a failed
                // connect; that write then fails inside its own try and returns.
                stopThread();
                connecting.countDown();

                // stopThread has just nulled threadCommand, so this call always takes the
                // disconnect branch and stops the data thread and the service.
                sendServiceStatus();
                localIp = null;
                return;
            }
        }

        /**
         * Blocks until the connect attempt has succeeded or failed, then sends the request as
         * UTF-8 bytes; errors are printed and otherwise dropped.
         */
        public void write(String command) {
            try {
                connecting.await();
                byte[] buffer = command.getBytes(CHARSET_ENCODING_NAME);

                output_stream.write(buffer, 0, buffer.length);
                output_stream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each resource is closed with errors ignored and then nulled. The method can run twice,
         * once from outside and once from run's catch, and the second run finds nothing to close.
         */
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
            // Clears the service's reference even when called from the thread itself, which is how
            // sendServiceStatus learns the channel is down.
            threadCommand = null;
        }
    }

    /**
     * Holds the second socket; its only roles are to be connected and to report when it drops.
     */
    private class ThreadData extends Thread {
        final int port = 8787;
        Socket socket = null;
        InputStream input_stream = null;
        OutputStream output_stream = null;

        @Override
        public void run() {
            try {
                InetSocketAddress socketaddress = new InetSocketAddress(InetAddress.getByName(cameraIp), port);
                socket = new Socket();
                socket.connect(socketaddress, SOCKET_TIMEOUT);

                input_stream = socket.getInputStream();
                output_stream = socket.getOutputStream();
                byte[] buffer = new byte[INPUT_BUFFER_SIZE];

                // This thread starts only after the command socket connects, so at this point both
                // fields are set and the connected status is sent.
                sendServiceStatus();
                // 수신 데이터는 사용하지 않고 읽어서 버린다
                while (true) {
                    // The loop exists only to detect the close; the received bytes are overwritten
                    // on each read.
                    if (input_stream.read(buffer) < 0) {
                        throw new IOException("closed by the camera");
                    }
                }
            } catch (Exception e) {
                // Clears threadData first so the following status check tears down the command
                // channel as well.
                stopThread();

                sendServiceStatus();
                return;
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
            threadData = null;
        }
    }

    /**
     * Mutable statics: the timeout in milliseconds applies to connect on both channels, and the
     * buffer holds 131072 bytes per read.
     */
    static public int SOCKET_TIMEOUT = 1000;
    static public int INPUT_BUFFER_SIZE = 1024 * 128;
    static public String localIp = null;


    /**
     * Message ids passed to the request classes; getJSonAmba pairs one with a caller-supplied
     * token.
     */
    final static public int REQUEST_AMBA_GET_SETTING = 1;
    final static public int REQUEST_AMBA_SET_SETTING = 2;
    final static public int REQUEST_AMBA_GET_ALL_CURRENT_SETTINGS = 3;
    final static public int REQUEST_AMBA_FORMAT_SD_CARD = 4;

    final static public int REQUEST_AMBA_SET_CLNT_INFO = 261;
    final static public int REQUEST_AMBA_RECORD_START = 513;
    final static public int REQUEST_AMBA_RECORD_STOP = 514;
    final static public int REQUEST_AMBA_GET_RECORD_TIME = 515;

    final static public int REQUEST_AMBA_GET_THUMB = 1025;                      ///< Get the Thumb/Small images of files
    final static public int REQUEST_AMBA_GET_MEDIA_INFO = 1026;
    final static public int REQUEST_AMBA_GET_FILE = 1285;
    final static public int REQUEST_AMBA_CANCEL_FILE_XFER = 1287;               ///< File transfer cancel
    final static public int REQUEST_AMBA_DELETE_FILE = 1281;
    final static public int REQUEST_AMBA_GET_WIFI_SETTING = 1539;
    final static public int REQUEST_AMBA_RESTART_WIFI = 1537;
    final static public int REQUEST_AMBA_GET_CAMERA_STATUS = 268435456;
    final static public int REQUEST_AMBA_GET_DEVICE_INFO = 11;

    final static public int REQUEST_AMBA_RESET_VF = 259;
    final static public int REQUEST_AMBA_TAKE_PHOTO = 769;
    final static public int REQUEST_AMBA_GET_SINGLE_SETTING_OPTIONS = 9;
    final static public int REQUEST_AMBA_GET_BATTERY_LEVEL = 13;
    final static public int REQUEST_AMBA_SET_WIFI_SETTING = 1538;               ///< SSID/Password 를 하나의 JSon 으로 설정
    final static public int REQUEST_AMBA_LS = 1282;

    final static public int REQUEST_AMBA_START_SESSION = 257;
    final static public int REQUEST_AMBA_STOP_SESSION = 258;
    final static public int REQUEST_AMBA_STOP_VF = 260;
    final static public int REQUEST_AMBA_KEEP_ALIVE = 268435458;

    /**
     * A new Gson is created on each call; the JSON field names come from AmbaRequest.
     */
    static public String getJSonAmba(int token, int msgId){
        AmbaRequest request = new AmbaRequest(token, msgId);
        return new Gson().toJson(request);
    }

    /**
     * Passes 0 as the token, while every other builder takes the token from its caller.
     */
    static public String getJSonAmbaStartSession(){
        return getJSonAmba(0, REQUEST_AMBA_START_SESSION);
    }

    static public String getJSonAmbaStopSession(int token){
        return getJSonAmba(token, REQUEST_AMBA_STOP_SESSION);
    }

    static public String getJSonAmbaSetClntInfo(int token){
        // Uses the static localIp, which is null until the command channel has connected.
        AmbaRequestSetClntInfo cliInfo = new AmbaRequestSetClntInfo(token, localIp);
        return new Gson().toJson(cliInfo);
    }

    static public String getJSonAmbaResetVF(int token){
        AmbaRequestResetVF resetVF = new AmbaRequestResetVF(token);
        return new Gson().toJson(resetVF);
    }

    static public String getJSonAmbaStopVF(int token){
        return getJSonAmba(token, REQUEST_AMBA_STOP_VF);
    }

    static public String getJSonAmbaGetDeviceInfo(int token){
        return getJSonAmba(token, REQUEST_AMBA_GET_DEVICE_INFO);
    }

    static public String getJSonAmbaGetAllCurrentSettings(int token){
        return getJSonAmba(token, REQUEST_AMBA_GET_ALL_CURRENT_SETTINGS);
    }

    static public String getJSonAmbaRestartWifi(int token){
        return getJSonAmba(token, REQUEST_AMBA_RESTART_WIFI);
    }

    static public String getJSonAmbaGetWifiSetting(int token){
        return getJSonAmba(token, REQUEST_AMBA_GET_WIFI_SETTING);
    }

    /**
     * Built by string concatenation rather than Gson. Example: token 5, ssid cam, password pw
     * gives msg_id 1538, token 5 and param "cam" newline "pw" newline. A null ssid or password
     * appears as the text null.
     */
    static public String getJSonAmbaSetWifiSetting(int token, String ssid, String password){
        String param = escapeJsonString(ssid) + "\n" + escapeJsonString(password) + "\n";
        return "{\"msg_id\":" + REQUEST_AMBA_SET_WIFI_SETTING + ",\"token\":" + token + ",\"param\":\"" + param + "\"}";
    }

    // JSon 문자열 값 안에 들어갈 수 있도록 역슬래시와 따옴표를 이스케이프한다
    static private String escapeJsonString(String value){
        // Null passes through, so the caller's concatenation prints the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static public String getJSonAmbaFormatSDCard(int token){
        // Always sends the fixed argument "C:"; callers cannot choose another.
        AmbaRequestFormatSDCard formatSD = new AmbaRequestFormatSDCard(token, "C:");
        return new Gson().toJson(formatSD);
    }

    /**
     * The type and value strings are passed to AmbaRequestSetSetting as given, and Gson handles
     * the quoting.
     */
    static public String getJSonAmbaSetSetting(int token, String type, String value){
        AmbaRequestSetSetting setSetting = new AmbaRequestSetSetting(token, type, value);
        return new Gson().toJson(setSetting);
    }

    static public String getJSonAmbaGetRecordTime(int token){
        return getJSonAmba(token, REQUEST_AMBA_GET_RECORD_TIME);
    }

    static public String getJSonAmbaGetBatteryLevel(int token){
        return getJSonAmba(token, REQUEST_AMBA_GET_BATTERY_LEVEL);
    }

    static public String getJSonAmbaGetCameraStatus(int token){
        return getJSonAmba(token, REQUEST_AMBA_GET_CAMERA_STATUS);
    }

    /**
     * Builds a request for the options of one setting, with type as the caller's key string.
     */
    static public String getJSonAmbaGetSingleSettingOptions(int token, String type){
        AmbaRequestGetSingleSettingOptions getSingleOp = new AmbaRequestGetSingleSettingOptions(token, type);
        return new Gson().toJson(getSingleOp);
    }

    static public String getJSonAmbaTakePhoto(int token){
        return getJSonAmba(token, REQUEST_AMBA_TAKE_PHOTO);
    }

    static public String getJSonAmbaRecordStart(int token){
        return getJSonAmba(token, REQUEST_AMBA_RECORD_START);
    }

    static public String getJSonAmbaRecordStop(int token){
        return getJSonAmba(token, REQUEST_AMBA_RECORD_STOP);
    }

    /**
     * The category string is passed to AmbaRequestGetSetting unchanged.
     */
    static public String getJSonAmbaGetSetting(int token, String category){
        AmbaRequestGetSetting getSetting = new AmbaRequestGetSetting(token, category);
        return new Gson().toJson(getSetting);
    }

    static public String getJSonAmbaLS(int token, String type){
        AmbaRequestLS fileLS = new AmbaRequestLS(token, type);
        return new Gson().toJson(fileLS);
    }

    static public String getJSonAmbaGetMediaInfo(int token, String param){
        AmbaRequestGetMediaInfo mediaInfo = new AmbaRequestGetMediaInfo(token, param);
        return new Gson().toJson(mediaInfo);
    }

    /**
     * Both strings go to AmbaRequestGetThumb in the order param, then type.
     */
    static public String getJSonAmbaGetThumb(int token, String param, String type){
        AmbaRequestGetThumb getThumb = new AmbaRequestGetThumb(token, param, type);
        return new Gson().toJson(getThumb);
    }

    static public String getJSonAmbaCancelFileXfer(int token, String param){
        AmbaRequestCancelFileXfer cancelFile = new AmbaRequestCancelFileXfer(token, param);
        return new Gson().toJson(cancelFile);
    }

    /**
     * Only the request is sent on the command channel; the data channel's incoming bytes are read
     * and dropped.
     */
    static public String getJSonAmbaGetFile(int token, String param){
        AmbaRequestGetFile getFile = new AmbaRequestGetFile(token, param);
        return new Gson().toJson(getFile);
    }

    static public String getJSonAmbaDeleteFile(int token, String param){
        AmbaRequestDeleteFile deleteFile = new AmbaRequestDeleteFile(token, param);
        return new Gson().toJson(deleteFile);
    }

    /**
     * Same shape as the other plain requests, built through getJSonAmba with the caller's token.
     */
    static public String getJSonAmbaKeepAlive(int token){
        return getJSonAmba(token, REQUEST_AMBA_KEEP_ALIVE);
    }
}
