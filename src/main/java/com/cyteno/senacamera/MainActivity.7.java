package com.cyteno.senacamera;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.service.ServiceAmbarella;
import com.cyteno.senacamera.service.ServiceDownload;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public int statusWifi;
    public int statusCamera;
    public int mode;
    public int modePrevious;
    public String wifiSSID;
    public boolean livePreviewBluetoothWarningDisplayed;
    public boolean livePreviewbluetoothAdjust;
    public boolean serviceAmbarellaStarted;
    public boolean recoveringBluetoothConnectionFromLivePreview;
    public boolean appLaunched;
    public SenaCameraData data;
    private ThreadTime threadTime;
    private ThreadTimeDownload threadTimeDownload;
    private ThreadDownload threadDownload;
    private ThreadAmbarellaCommand threadAmbarellaCommand;
    public static String directoryStoredMedia;
    public Date cameraTime;

    public boolean paused;

    //---------- components for media store downloading ------------
    Uri collection;
    ContentValues values;
    ContentResolver contentResolver;
    Cursor cursor;
    Uri item;
    ParcelFileDescriptor descriptor;
    File downloadFile;

    int downloadIndex;
    int downloadCountCompleted;

    OutputStream downloadFileOutputStream;

    public CameraSniffer cameraSniffer;
    public int callThreadBitmap;
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;
    public int statusProgressBar;
    public int ambarellaDataChannelType, ambarellaRequest, ambarellaToken, ambarellaFileIndex;
    public String ambarellaType, ambarellaParam;
    public ByteArrayOutputStream ambarellaData;
    public long ambarellaGetThumbSize;
    public String ambarellaGetThumbMd5sum;
    public String sensorMode;
    public String uiMode;

    public String getWifiSSID(){
        String value = null;
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);

        // Returns null unless Wi-Fi is enabled and the supplicant state maps to CONNECTED or
        // OBTAINING_IPADDR. The platform may return the SSID wrapped in double quotes.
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
        // Only these fields are reset; all other state read from preferences keeps its value.
        statusWifi = 0;
        wifiSSID = null;
        paused = false;
    }


    public void initialize() {
        appLaunched = false;
        livePreviewBluetoothWarningDisplayed = false;
        livePreviewbluetoothAdjust = false;
        mode = -1;
        modePrevious = -1;
        statusWifi = 0;
        statusCamera = 0;
        serviceAmbarellaStarted = false;
        recoveringBluetoothConnectionFromLivePreview = false;
        sensorMode = "";
        uiMode = "";
        callThreadBitmap = -1;
        statusProgressBar = 0;

        // The data object is built only after the plain fields are reset, and the not-connected
        // and download setup run last, so they see the reset state.
        data = new SenaCameraData(this);

        threadTime = null;
        threadTimeDownload = null;
        threadDownload = null;

        cameraSniffer = null;
        wifiLock = null;
        wakeLock = null;

        // Static fragment references are cleared so a new launch does not reuse fragments from an
        // earlier run.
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
        // The extra's key is a resource string, so receivers must read it with the same resource.
        intent.putExtra(getResources().getString(R.string.broadcast_ambarella_request_command), request);
        sendBroadcast(intent);
    }


    public void ambaStartSession () {
        ambaStartSession(0);
    }

    public void ambaStartSession (int ch0Timeout) {
        // ambarellaRequest records the pending request even when threadAmbarellaCommand is null
        // and nothing is written.
        ambarellaRequest = 257;
        String cmd = ServiceAmbarella.getJSonAmbaStartSession();

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);

            // A timeout of zero or less falls back to the default response check.
            if (ch0Timeout <= 0) {
                startThreadAmbarellaResponseCheck();
            } else {
                startThreadAmbarellaResponseCheck(ch0Timeout);
            }
        }


    }

    /**
     * Unlike the other requests, stopping the session starts no response check.
     */
    public void ambaStopSession () {
        ambarellaRequest = 258;
        String cmd = ServiceAmbarella.getJSonAmbaStopSession(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
        }
    }

    public void ambaSetClntInfo () {
        ambarellaRequest = 261;
        String cmd = ServiceAmbarella.getJSonAmbaSetClntInfo(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaResetVF () {
        ambarellaRequest = 259;
        String cmd = ServiceAmbarella.getJSonAmbaResetVF(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaStopVF () {
        ambarellaRequest = 260;
        String cmd = ServiceAmbarella.getJSonAmbaStopVF(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaGetDeviceInfo () {
        ambarellaRequest = 11;
        String cmd = ServiceAmbarella.getJSonAmbaGetDeviceInfo(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaGetAllCurrentSettings() {
        ambarellaRequest = 3;
        String cmd = ServiceAmbarella.getJSonAmbaGetAllCurrentSettings(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaRestartWifi(){
        ambarellaRequest = 1537;
        String cmd = ServiceAmbarella.getJSonAmbaRestartWifi(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaGetWifiSetting(){
        ambarellaRequest = 1539;
        String cmd = ServiceAmbarella.getJSonAmbaGetWifiSetting(ambarellaToken);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaSetWifiSetting(String ssid, String password){
        // Each value is sent as a key=value pair whose key comes from resources.
        String ssidInfo = getResources().getString(R.string.ambarella_wifi_info_ap_ssid) + "=" + ssid;
        String passwordInfo = getResources().getString(R.string.ambarella_wifi_info_ap_passwd) + "=" + password;

        ambarellaRequest = 1538;
        String cmd = ServiceAmbarella.getJSonAmbaSetWifiSetting(ambarellaToken, ssidInfo, passwordInfo);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaSetSetting(String type, String param){
        // ambarellaType is kept alongside the request so the reply can be matched to the setting.
        ambarellaRequest = 2;
        ambarellaType = type;
        String cmd = ServiceAmbarella.getJSonAmbaSetSetting(ambarellaToken, type, param);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }
    }

    public void ambaSetCameraClock(){
        // Formatted in the device's default time zone and locale.
        String format = "yyyy-MM-dd HH:mm:ss";
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String param = simpleDateFormat.format(date);

        ambaSetSetting (getResources().getString(R.string.ambarella_setting_id_camera_clock), param);
    }
    public void ambaGetSetting(String type){
        ambarellaRequest = 1;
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
        ambarellaRequest = 1282;
        ambarellaParam = param;
        String cmd = ServiceAmbarella.getJSonAmbaLS(ambarellaToken, param);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }

    }

    public void ambaGetMediaInfo(String param){
        ambarellaRequest = 1026;
        ambarellaParam = param;
        String cmd = ServiceAmbarella.getJSonAmbaGetMediaInfo(ambarellaToken, param);

        if(threadAmbarellaCommand != null){
            threadAmbarellaCommand.write(cmd);
            startThreadAmbarellaResponseCheck();
        }

    }

    public void ambaGetThumb(String param, String type){
        ambarellaDataChannelType = 0; // 0 for thumbnail downloading
        ambarellaRequest = 1025;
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
        ambarellaDataChannelType = 2; // 2 for preview photo downloading
        try {
            if (Build.VERSION.SDK_INT >= 29){
                String[] projection = { MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE };
                ContentResolver mContentResolver = getContext().getContentResolver();
                Cursor mCursor = mContentResolver.query(contentURL, projection,null,null,null);
                String mediaId = null;

                if (mCursor != null && mCursor.moveToFirst()) {
                    do{
                        try{
                            // mediaId always holds the id of the row where the scan stopped, so it
                            // names the matched row only when the loop ended by break.
                            mediaId = contentURL.toString() + "/" + mCursor.getString(0);
                            // The match is a substring test, so the first row whose name contains
                            // the preview name is the one deleted. A row whose fields cannot be
                            // read is logged and skipped without ending the scan.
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
                    ContentResolver mCtContentResolver = getContentResolver();
                    Uri target1 = Uri.parse(mediaId);
                    mCtContentResolver.delete(target1, null, null);
                }
                catch(Exception e){
                    Log.e("zo", "Error 1 : " + e.toString());
                }

                //IMAGE TO BE DOWNLOADED FROM THE CAMERA
                contentResolver = getContext().getContentResolver();
                values = new ContentValues();
                // IS_PENDING and RELATIVE_PATH exist only from API 29, which is why the older
                // branch writes a plain file instead. While pending, the entry stays hidden from
                // other apps.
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

                // The descriptor and stream live in fields because the bytes arrive later, after
                // this method has returned.
                descriptor = contentResolver.openFileDescriptor(item, "w", null);

                downloadFileOutputStream = new FileOutputStream(descriptor.getFileDescriptor());
            }
            else{

                downloadFile = new File(target);
                downloadFile.createNewFile();
                downloadFileOutputStream = new FileOutputStream(downloadFile);
            }
            // The request is recorded only after the output stream is open. If any step above
            // throws, no command is sent and the progress bar is hidden.
            ambarellaRequest = 1285;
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
            ambarellaRequest = 1287;
            ambarellaParam = media.name;
            String cmd = ServiceAmbarella.getJSonAmbaCancelFileXfer(ambarellaToken, media.name);

            if(threadAmbarellaCommand != null){
                threadAmbarellaCommand.write(cmd);
                // Uses an explicit 40000 here in place of the default response-check timeout used
                // by the other requests.
                startThreadAmbarellaResponseCheck(40000);
            }

            sendMessageOfThreadTimeDownload();
        } catch(Exception e){}
    }


    public void ambaGetFile(String param, String target, SenaCameraMedia media){
        ambarellaDataChannelType = 1; // 1 for media file downloading
        Uri contentURL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String fileName = null;

        if(Build.VERSION.SDK_INT >= 29){
            // The stored name may carry a path, so only its last segment is used, and the info
            // file replaces the extension with the info extension: "a/b/CLIP.MP4" becomes "CLIP" +
            // "." + info extension. A name without a dot makes substring throw here, outside the
            // try below, so the exception reaches the caller.
            fileName = media.ambarellaFileName.substring(media.ambarellaFileName.lastIndexOf(File.separator)+1);
            File checkFile = new File(getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf("."))+ "." + getResources().getString(R.string.info_file_extension));

            // The skip only moves on while downloadIndex is within the media list; otherwise the
            // method returns without sending anything.
            if(checkFile.exists()){
                // an info file already exists for this media, so skip it and go on with the next one
                if(downloadIndex > -1){
                    if(downloadIndex < data.medias.size()){
                        // The stream is closed before counting this media as done and starting the
                        // next download.
                        closeDownloadFileOutputStream();
                        downloadCountCompleted = downloadCountCompleted + 1;
                        downloadMedia();
                    }
                }
                return;
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= 29){
                String[] projection = { MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE };
                ContentResolver mContentResolver = getContext().getContentResolver();
                Cursor mCursor = mContentResolver.query(contentURL, projection,null,null,null);
                String mediaId = null;

                if (mCursor != null && mCursor.moveToFirst()) {
                    do{
                        try{
                            mediaId = contentURL.toString() + "/" + mCursor.getString(0);
                            // Substring test against the last path segment; DISPLAY_NAME is
                            // inserted below as the full stored name, so an entry written by this
                            // method can still match it.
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
                    ContentResolver mCtContentResolver = getContext().getContentResolver();
                    Uri target1 = Uri.parse(mediaId);
                    mCtContentResolver.delete(target1, null, null);
                }
                catch(Exception e){

                }

                //MEDIA TO BE DOWNLOADED FROM THE CAMERA
                contentResolver = getContext().getContentResolver();
                values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, media.ambarellaFileName);

                // Only mov, avi and mp4 go to the video collection; every other format is stored
                // as an image.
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

            ambarellaRequest = 1285;
            ambarellaParam = param;
            String cmd = ServiceAmbarella.getJSonAmbaGetFile(ambarellaToken, param);

            if(threadAmbarellaCommand != null){
                threadAmbarellaCommand.write(cmd);
                startThreadAmbarellaResponseCheck();
            }

            // The download timeout message is sent even when threadAmbarellaCommand is null and no
            // command went out.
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
        // Does nothing unless mode is 11.
        if(mode == 11){
            Log.i("zo","AMBA GET THUMB 333");
            // request the next thumbnail that has no bitmap yet
            for(int index = ambarellaFileIndex; index < data.medias.size(); index++){
                Log.i("zo","AMBA GET THUMB 444 - " + index);
                SenaCameraMedia media = data.medias.get(index);

                if(media.bitmap == null){
                    // Receive state is cleared before the request so this thumbnail's bytes, size
                    // and checksum start empty; ambarellaData must already be non-null here.
                    ambarellaData.reset();
                    ambarellaGetThumbSize = 0;
                    ambarellaGetThumbMd5sum = "";
                    ambarellaFileIndex = index;

                    // Element 0 is passed as the path and element 1 as the type.
                    String[] url = media.getAmbarellaThumbInfo();
                    ambaGetThumb(url[0], url[1]);
                    return;
                }
            }

            // all thumbnails are loaded: write missing info files for media already stored
            for(int index = 0; index < data.medias.size(); index++) {
                SenaCameraMedia media = data.medias.get(index);
                // An info file is written only for media with a positive running time and a loaded
                // bitmap, only when the media file exists in the stored directory, and only if no
                // info file is there yet.
                if (media.runningTime > 0) {
                    if (media.bitmap != null) {
                        String bitmapFile;
                        String fileName = media.ambarellaFileName;

                        File checkFile = new File(getDirectoryStoredMedia(), fileName);
                        if(checkFile.exists()){
                            if(Build.VERSION.SDK_INT >= 29){
                                // From API 29 info files go under the app-specific external
                                // directory; before that they go under directoryStoredMedia.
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
        ambarellaRequest = 1281;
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
            // Formatting and then parsing with the same pattern drops the milliseconds, so
            // cameraTime holds the current time to whole seconds.
            cameraTime = simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}
