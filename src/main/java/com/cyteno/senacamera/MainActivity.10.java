package com.cyteno.senacamera;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.data.SenaAmbarellaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraMedia;
import com.cyteno.senacamera.data.SenaCameraSetting;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class MainActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    public static String directoryStoredMedia = null;
    private static Context context;
    public ArrayList<SenaAmbarellaCameraSetting> ambarellaCameraSettings;
    public Date cameraTime;
    public int mode, modePrevious, statusCamera, ambarellaStopResetVF;
    public boolean appLaunched, paused;
    public SenaCameraData data;
    public String wifiSSID;
    public NavigationDrawerFragment navigationDrawerFragment;
    Uri collection;
    ContentResolver contentResolver;
    ParcelFileDescriptor descriptor;
    long downloadBits;
    long downloadBitsAtIndex;
    long downloadBitsCompleted;
    long downloadBitsCompletedAtIndex;
    int downloadCount;
    int downloadCountCompleted;
    int downloadIndex;
    boolean downloadStarted;
    Uri item;
    private ThreadDownload threadDownload;
    private ThreadTimeDownload threadTimeDownload;
    ContentValues values;
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;

    public void openIntValueForMultiSelectionDialog() {
        int index = data.settingIndexSelected;
        SenaCameraSetting setting = data.getSettings().get(index);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (setting.iteration > -1) {
            // iteration is shown 1-based, so 0 gives "Name 1". -1 means no number is shown.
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
            // Each reference value is a bit flag, and an option is ticked when it shares a bit
            // with the current mask. With mask 0b0101, option 0b0100 is ticked and 0b0010 is not.
            itemsChecked[i] = (setting.referenceValues.get(i).intValue & setting.intCurrentValue) > 0;
        }

        builder.setMultiChoiceItems(items, itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int clickedIndex, boolean isChecked) {
                // The selected setting is looked up again at click time. Each click edits
                // intCurrentValue at once, so OK has nothing left to do and Cancel does not
                // restore the earlier mask.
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
                showProgressBar(2, getResources().getString(resId));

                // Only camera type 1 does any work here. For other types the dialog just shows the
                // progress bar.
                if (data.getCameraType() == 1) {
                    ambarellaStopResetVF = 0;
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

    /**
     * Routes a camera event to the handler for the current mode. An event with no branch for that
     * mode is dropped.
     */
    public void applyCameraChange(int commandIndex) {
        switch (commandIndex) {
            case 10001:
            case 10002: {
                initializeAsCameraNotConnected();
                navigationDrawerFragment.selectItem(1);
                hideProgressBar();
            }
            break;

            case 10003: {
                if (mode == 10) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case 10004: {
                if (mode == 7) {
                    FragmentSettings fragment = FragmentSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 9) {
                    FragmentSettingItems fragment = FragmentSettingItems.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }else if (mode == 10) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case 10005: {
                if (mode == 1) {
                    FragmentDashboard fragment = FragmentDashboard.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }else if (mode == 10) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case 10006: {
                if (mode == 1) {
                    FragmentDashboard fragment = FragmentDashboard.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 7) {
                    FragmentSettings fragment = FragmentSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 8) {
                    FragmentWifiSettings fragment = FragmentWifiSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 9) {
                    FragmentSettingItems fragment = FragmentSettingItems.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 10) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 11) {
                    FragmentMedia fragment = FragmentMedia.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case 10007: {
                if (mode == 10) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                }
            }
            break;

            case 10008: {
                if (mode == 1) {
                    FragmentDashboard fragment = FragmentDashboard.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 7) {
                    FragmentSettings fragment = FragmentSettings.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 10) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if (mode == 11) {
                    FragmentMedia fragment = FragmentMedia.newInstance();
                    // If this media list is not showing stored media, leave it for the screen it
                    // was opened from: item 10 after mode 10, otherwise item 1.
                    if ((fragment != null) && (!fragment.storedMedia)) {
                        if (modePrevious == 10) { // From live preview.
                            navigationDrawerFragment.selectItem(10);
                        } else {
                            navigationDrawerFragment.selectItem(1);
                        }
                    }
                }
            }
            break;

            case 10009: {
                if (statusCamera == 2) {
                    showProgressBar(2, getResources().getString(R.string.progress_bar_description_taking_photo));
                } else {
                    hideProgressBar();
                }
            }
            break;

            case 10010:
            case 10011: {
                if (mode == 10) {
                    FragmentLivePreview fragment = FragmentLivePreview.newInstance();
                    fragment.applyCameraChange(commandIndex);
                } else if ((mode == 7) || (mode == 8) || (mode == 9)) {
                    // ambarellaStopResetVF below 0 means nothing is pending. 0, set by
                    // resetSettings, means a factory reset follows the stop. Any other value means
                    // the selected setting is written.
                    if (ambarellaStopResetVF > -1) {
                        if (commandIndex == 10011) {
                            if (ambarellaStopResetVF != 0) {
                                SenaCameraSetting setting = data.getSettings().get(data.settingIndexSelected);

                                for (int i = 0; i < ambarellaCameraSettings.size(); i++) {
                                    SenaAmbarellaCameraSetting ambarellaSetting = ambarellaCameraSettings.get(i);

                                    // intCurrentValue is used as an index into the options, so it
                                    // is range-checked. Only the first matching entry is sent.
                                    if ((ambarellaSetting.getSettingIndex() == data.settingIndexSelected) && (setting.intCurrentValue > -1) && (setting.intCurrentValue < ambarellaSetting.getOptions().size())) {
                                        ambaSetSetting(ambarellaSetting.getKey(), ambarellaSetting.getOptions().get(setting.intCurrentValue));
                                        break;
                                    }
                                }
                            } else {
                                ambaFactoryResetAndReboot();
                            }
                        } else if (commandIndex == 10010) {
                            ambaGetRecordTime();
                            // Back to -1, so later 10011 events do nothing until a new request
                            // sets the value.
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
        appLaunched = sharedPreferences.getBoolean("KeyAppLaunched", false);
        data.fileNameBitmapLivePreview = sharedPreferences.getString("KeyFileNameBitmapLivePreview", null);
        paused = sharedPreferences.getBoolean("KeyPaused", false);
        wifiSSID = sharedPreferences.getString("KeyWifiSSID", null);
    }

    public void savePreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_folder_name), MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear drops any key not rewritten below. commit writes synchronously before returning. A
        // null string reads back as null on the next readPreferences.
        editor.clear();
        editor.putBoolean("KeyAppLaunched", appLaunched);
        editor.putString("KeyFileNameBitmapLivePreview", data.fileNameBitmapLivePreview);
        editor.putBoolean("KeyPaused", paused);
        editor.putString("KeyWifiSSID", wifiSSID);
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

    private class FMRadioWheelAdapter extends NumericWheelAdapter {
        public FMRadioWheelAdapter(Context context, int minValue, int maxValue, int step) {
            super(context, minValue, maxValue, step);
        }

        @Override
        public CharSequence getItemText(int index) {
            try {
                if ((index >= 0) && (index < getItemsCount())) {
                    // For example, min 8750, step 10 and index 5 give 8800, shown as " 88.0". The
                    // format follows the configured locale, so the separator may be a comma. 0
                    // shows the empty string resource, and an index out of range returns null.
                    int value = (this.minValue + (index * this.stepValue));

                    if (value == 0) {
                        return context.getResources().getString(R.string.empty);
                    } else {
                        return String.format(context.getResources().getConfiguration().locale, "%4.1f", (float) (value * 0.01f));
                    }
                }
            } catch (Exception e) {

            }

            return null;
        }
    }

    // Sends a time message every second while the camera time is known.
    private class ThreadTime extends Thread {
        boolean onPlaying = true;

        /**
         * The thread sleeps before each check, so the first message comes after one second. An
         * interrupt is caught and the loop goes on, so only stopPlay ends it.
         */
        public void run() {
            while (onPlaying) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (cameraTime != null) {
                    sendMessageOfThreadTime();
                }
            }
        }

        public void stopPlay() {
            onPlaying = false;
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

            // The first pass sizes the job. Every status above 0 counts as an item, but only
            // status 2 adds bytes to the total.
            for (int i = 0; i < data.medias.size(); i++) {
                SenaCameraMedia media = data.medias.get(i);
                temp = media.checkDownloadStatus();

                if (temp > 0) {
                    downloadCount++;

                    if (temp == 2) {
                        downloadBits += media.size;
                    }
                }
            }

            // Each lock is created and acquired only when its field is null. Both keep the Wi-Fi
            // radio and CPU running while the screen is off during long transfers.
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

            // Per-run MediaStore handles are cleared so no item or descriptor from an earlier run
            // is reused.
            values = null;
            contentResolver = getContentResolver();
            collection = null;
            item = null;
            descriptor = null;

            // Stops once every counted item is settled, when stopThread is called, or at the end
            // of the list.
            for (int i = 0; onThread && (downloadCount > downloadCountCompleted) && (i < data.medias.size()); i++) {
                SenaCameraMedia media = data.medias.get(i);
                temp = media.checkDownloadStatus();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // lastIndexOf returns -1 when there is no separator, so +1 keeps the whole
                    // name. "/DCIM/A001.MP4" gives "A001.MP4", and the info file becomes "A001."
                    // plus the info extension.
                    fileName = media.name.substring(media.name.lastIndexOf(File.separator) + 1);
                    File infoFile = new File(getExternalFilesDir(null) + File.separator + getResources().getString(R.string.info_folder_name) + File.separator + fileName.substring(0, fileName.lastIndexOf(".")) + "." + getResources().getString(R.string.info_file_extension));

                    // An existing info file marks the media as already downloaded.
                    if ((temp == 2) && (infoFile.exists())) {
                        temp = 3;
                    }
                }

                if (temp == 1) {
                    downloadCountCompleted++;
                } else if (temp == 3) {
                    downloadCountCompleted++;
                    downloadBitsCompleted += media.size;
                } else if (temp == 2) {
                    downloadIndex = i;
                    downloadBitsAtIndex = media.size;
                    // Per-file progress restarts at 0 for each file that is fetched.
                    downloadBitsCompletedAtIndex = 0;

                    if (threadTimeDownload == null) {
                        sendMessageOfDownloadStart();
                    }

                    try {
                        // media.name is appended straight after the host, with no separator
                        // inserted between them.
                        URL url = new URL("http://" + (CameraCommand.getCameraIp() + media.name));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(CameraCommand.URL_CONNECTION_CONNECT_TIMEOUT);
                        connection.setReadTimeout(CameraCommand.URL_CONNECTION_READ_TIMEOUT);
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        // Asking for identity encoding keeps HttpURLConnection from requesting
                        // gzip and unpacking it on the fly. That way the bytes read match the file
                        // size the progress totals are built from.
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        connection.connect();
                        InputStream inputStream = connection.getInputStream();

                        // The saved name prefers ambarellaFileName when it is non-empty. The info
                        // file check above always derives its name from media.name.
                        if ((media.ambarellaFileName != null) && (media.ambarellaFileName.length() > 0)) {
                            fileName = media.ambarellaFileName;
                        } else {
                            fileName = media.name.substring(media.name.lastIndexOf(File.separator) + 1);
                        }

                        FileOutputStream stream;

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
                            // Computed once and kept in a static field, so later downloads reuse
                            // the same directory.
                            if (directoryStoredMedia == null) {
                                directoryStoredMedia = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.app_folder_name);
                            }

                            file = new File(MainActivity.getDirectoryStoredMedia(), fileName);

                            // A file name from the camera must not escape the media directory. The
                            // stream and connection are closed before the throw. The catch below
                            // then skips this item without counting it as completed.
                            if (!isInsideDirectory(MainActivity.getDirectoryStoredMedia(), file)) {
                                inputStream.close();
                                connection.disconnect();
                                file = null;
                                throw new IOException("Invalid media file name: " + fileName);
                            }

                            file.createNewFile();
                            stream = new FileOutputStream(file);
                        }

                        byte[] buffer = new byte[1024];

                        // read returns -1 at end of stream, which ends the loop.
                        // downloadBitsCompletedAtIndex counts bytes of the current file, despite
                        // its name.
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

                        // These counters advance even when the copy was cut short by stopThread.
                        // The loop then leaves through the break below.
                        downloadCountCompleted++;
                        downloadBitsCompleted += downloadBitsAtIndex;
                        downloadBitsAtIndex = 0;

                        // file is assigned only on the pre-Q path. So a stopped download deletes
                        // its partial file there, while a MediaStore item keeps whatever was
                        // written.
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
                        // closed, so the item appears complete.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (descriptor != null) {
                                descriptor.close();
                            }

                            if (values != null) {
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
                    }
                }
            }

            // Cancelled is reported whenever stopThread was called, even if every file had already
            // finished.
            if (onThread) {
                sendMessageOfDownloadComplete();
            } else {
                sendMessageOfDownloadCancelled();
            }
        }

        /**
         * Only a flag is set. The current read must return before the copy loop sees it, which can
         * take up to the read timeout on a stalled connection.
         */
        public void stopThread() {
            onThread = false;
        }

        private boolean isInsideDirectory(String directory, File file) throws IOException {
            String basePath = new File(directory).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling that shares a prefix from passing. With base
            // "/sdcard/App", "/sdcard/AppX/a.jpg" is rejected. Canonical paths resolve ".." first,
            // so a name like "../a.jpg" also lands outside and fails.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        }
    }

    private class ThreadTimeDownload extends Thread {
        boolean onPlaying = true;

        public void run() {
            while (onPlaying) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Progress messages go out only while the download thread exists and has not been
                // asked to stop.
                if ((threadDownload != null) && (threadDownload.onThread)) {
                    sendMessageOfThreadTimeDownload();
                }
            }
        }

        public void stopPlay() {
            onPlaying = false;
        }
    }
}
