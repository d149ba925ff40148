/*
 * Runs one HTTP request to the camera off the UI thread and hands the reply to the main activity.
 * A caller creates an instance, picks the request with setType, fills the public argument fields
 * that request needs, and then executes it. doInBackground turns the type and arguments into a URL
 * through CameraCommand and sends it. onPostExecute passes the type together with the response
 * text to the activity registered through the static setMainActivity. The URLs given to execute
 * are never read.
 */
package com.cyteno.senacamera.comm;

import android.os.AsyncTask;

import com.cyteno.senacamera.MainActivity;

import java.net.URL;

/**
 * AsyncTask allows only one execute per object, so each request needs a new instance. The type and
 * argument fields must be set before execute, because doInBackground reads them on the worker
 * thread.
 */
public class AsyncTaskRequest extends AsyncTask<URL, Integer, String> {

    /**
     * Request type codes. Each is matched by one case in doInBackground and echoed back to
     * MainActivity.triggerHandler so it can tell which reply arrived. They must stay distinct. The
     * codes run 1 to 11, then 13, then 101 to 131; a value matching no case sends nothing.
     */
    public static final int REQUEST_TYPE_WIFI_INFO = 1;
    public static final int REQUEST_TYPE_CAMERA_STATUS = 2;
    public static final int REQUEST_TYPE_RECORD_STATUS = 3;
    public static final int REQUEST_TYPE_CAM_ID = 4;
    public static final int REQUEST_TYPE_TIMESTAMP = 5;
    public static final int REQUEST_TYPE_QUERY_AV1 = 6;
    public static final int REQUEST_TYPE_QUERY_CAMERA_PREVIEW = 7;
    public static final int REQUEST_TYPE_SETTINGS = 8;
    public static final int REQUEST_TYPE_BASIC_INFORMATION = 9;
    public static final int REQUEST_TYPE_CAMERA_BATTERY_LEVEL = 10;
    public static final int REQUEST_TYPE_MEDIA_LIST = 11;
    public static final int REQUEST_TYPE_MEDIA_LIST_FOR_MEDIA_BITMAP = 13;
    public static final int REQUEST_TYPE_UPDATE_WIFI_INFO = 101;
    public static final int REQUEST_TYPE_REACTIVATE_WIFI_INFO = 102;
    public static final int REQUEST_TYPE_RECORD = 103;
    public static final int REQUEST_TYPE_SNAPSHOT = 104;

    public static final int REQUEST_TYPE_SWITCH_FRONT = 105;
    public static final int REQUEST_TYPE_SWITCH_REAR = 106;
    public static final int REQUEST_TYPE_SET_TIMESTAMP = 107;
    public static final int REQUEST_TYPE_SET_VIDEO_MODE = 108;
    public static final int REQUEST_TYPE_SET_VIDEO_RESOLUTION = 109;


    public static final int REQUEST_TYPE_SET_DATE_CAPTION = 110;
    public static final int REQUEST_TYPE_SET_SPEAKER_SOUND_RECORDING = 111;
    public static final int REQUEST_TYPE_SET_AUTO_CAM_SLEEP = 112;
    public static final int REQUEST_TYPE_SET_LOOPING_VIDEO = 113;
    public static final int REQUEST_TYPE_FORMAT_SD_CARD = 114;
    public static final int REQUEST_TYPE_SET_PHOTO_RESOLUTION = 115;
    public static final int REQUEST_TYPE_SET_EV = 116;
    public static final int REQUEST_TYPE_SET_MOTION_DETECTION = 117;
    public static final int REQUEST_TYPE_SET_FLICKER_FREQUENCY = 118;
    public static final int REQUEST_TYPE_SET_AWB = 119;
    public static final int REQUEST_TYPE_SET_DELETE_FILES = 120;
    public static final int REQUEST_TYPE_SET_DELETE_SINGLE_FILE = 121;
    public static final int REQUEST_TYPE_PLAY_FILE = 122;
    public static final int REQUEST_TYPE_FIND_ME = 123;

    public static final int REQUEST_TYPE_SET_TIMELAPSE_INTERVAL = 124;
    public static final int REQUEST_TYPE_SET_VIDEO_MICROPHONE_GAIN = 125;
    public static final int REQUEST_TYPE_SET_VIDEO_QUALITY = 126;
    public static final int REQUEST_TYPE_SET_DATE_FORMAT = 127;
    public static final int REQUEST_TYPE_SET_WHITE_BALANCE = 128;
    public static final int REQUEST_TYPE_SET_CONTRAST_LEVEL = 129;
    public static final int REQUEST_TYPE_SET_SATURATION_LEVEL = 130;
    public static final int REQUEST_TYPE_SET_SHARPNESS_LEVEL = 131;

    /**
     * Arguments for the chosen request. Most setting requests read intArg1 and strArg1. The media
     * list and the delete-files request read intArg1 alone. The wifi update reads strArg1 and
     * strArg2. The single-file delete and play requests read strArg1 alone.
     */
    public String strArg1;
    public String strArg2;
    public int intArg1;
    public int intArg2;


    /**
     * Shared by every instance. If it is still null when a request finishes, the result is dropped
     * without notice.
     */
    static MainActivity activity;
    private int type;

    public static void setMainActivity(MainActivity a) {
        activity = a;
    }

    /**
     * Must be called before execute. The type defaults to 0, which matches no case, so an unset
     * request sends nothing and reports a null result.
     */
    public void setType(int t) {
        type = t;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected String doInBackground(URL... params) {
        URL url = null;

        switch (type) {
            case REQUEST_TYPE_WIFI_INFO:
                url = CameraCommand.commandWifiInfoUrl();
                break;

            case REQUEST_TYPE_CAMERA_STATUS:
                url = CameraCommand.commandCameraStautsUrl();
                break;

            case REQUEST_TYPE_RECORD_STATUS:
                url = CameraCommand.commandRecordStatusUrl();
                break;

            case REQUEST_TYPE_CAM_ID:
                url = CameraCommand.commandCameraGetcamidUrl();
                break;

            case REQUEST_TYPE_TIMESTAMP:
                url = CameraCommand.commandTimeStampUrl();
                break;

            case REQUEST_TYPE_QUERY_AV1:
                url = CameraCommand.commandQueryAV1Url();
                break;

            case REQUEST_TYPE_QUERY_CAMERA_PREVIEW:
                url = CameraCommand.commandQueryCameraPreviewProperty();
                break;

            case REQUEST_TYPE_SETTINGS:
                url = CameraCommand.commandGetMenuSettingsValuesUrl();
                break;

            case REQUEST_TYPE_BASIC_INFORMATION:
                url = CameraCommand.commandGetBasicInformationUrl();
                break;

            case REQUEST_TYPE_CAMERA_BATTERY_LEVEL:
                url = CameraCommand.commandGetCameraBatteryLevelUrl();
                break;

            case REQUEST_TYPE_MEDIA_LIST:
                url = CameraCommand.commandGetMediaList(intArg1);
                break;

            // retrieve media item for media bitmap
            case REQUEST_TYPE_MEDIA_LIST_FOR_MEDIA_BITMAP:
                // Builds the same URL as REQUEST_TYPE_MEDIA_LIST. Only the type code passed on to
                // the activity differs, which lets the handler treat the two replies differently.
                url = CameraCommand.commandGetMediaList(intArg1);
                break;

            case REQUEST_TYPE_UPDATE_WIFI_INFO:
                // Both strArg1 and strArg2 go into the URL, so both must be set before execute.
                url = CameraCommand.commandUpdateUrl(strArg1, strArg2);
                break;

            case REQUEST_TYPE_REACTIVATE_WIFI_INFO:
                url = CameraCommand.commandReactivateUrl();
                break;

            case REQUEST_TYPE_RECORD:
                url = CameraCommand.commandCameraRecordUrl();
                break;

            case REQUEST_TYPE_SNAPSHOT:
                url = CameraCommand.commandCameraSnapshotUrl();
                break;

            case REQUEST_TYPE_SWITCH_FRONT:
                url = CameraCommand.commandCameraSwitchtoFrontUrl();
                break;

            case REQUEST_TYPE_SWITCH_REAR:
                url = CameraCommand.commandCameraSwitchtoRearUrl();
                break;

            case REQUEST_TYPE_SET_TIMESTAMP:
                url = CameraCommand.commandCameraTimeSettingsUrl();
                break;

            case REQUEST_TYPE_SET_VIDEO_MODE:
                url = CameraCommand.commandSetVideoModeUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_VIDEO_RESOLUTION:
                url = CameraCommand.commandSetmovieresolutionUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_DATE_CAPTION:
                url = CameraCommand.commandSetDateCaptionUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_SPEAKER_SOUND_RECORDING:
                url = CameraCommand.commandSetSpeakerSoundRecordingUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_AUTO_CAM_SLEEP:
                url = CameraCommand.commandSetAutoCamSleepUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_LOOPING_VIDEO:
                url = CameraCommand.commandSetLoopingVideoUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_FORMAT_SD_CARD:
                url = CameraCommand.commandFormatSDCardUrl();
                break;

            case REQUEST_TYPE_SET_PHOTO_RESOLUTION:
                url = CameraCommand.commandSetimageresolutionUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_EV:
                // Only intArg1 is passed here; strArg1 is not read for this request.
                url = CameraCommand.commandSetEVUrl(intArg1);
                break;

            case REQUEST_TYPE_SET_MOTION_DETECTION:
                url = CameraCommand.commandSetmotiondetectionUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_FLICKER_FREQUENCY:
                url = CameraCommand.commandSetflickerfrequencyUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_AWB:
                url = CameraCommand.commandSetAWBUrl(intArg1, strArg1);
                break;


            case REQUEST_TYPE_SET_DELETE_FILES:
                url = CameraCommand.commandSetdeletefilesUrl(intArg1);
                break;

            case REQUEST_TYPE_SET_DELETE_SINGLE_FILE:
                url = CameraCommand.commandSetdeletesinglefileUrl(strArg1);
                break;

            case REQUEST_TYPE_PLAY_FILE:
                url = CameraCommand.commandPlayfilestreamingUrl(strArg1);
                break;

            case REQUEST_TYPE_FIND_ME:
                url = CameraCommand.commandFindCameraUrl();
                break;

            case REQUEST_TYPE_SET_TIMELAPSE_INTERVAL:
                url = CameraCommand.commandSetTimelapseIntervalUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_VIDEO_MICROPHONE_GAIN:
                url = CameraCommand.commandSetVideoMicrophoneGainUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_VIDEO_QUALITY:
                url = CameraCommand.commandSetVideoQualityUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_DATE_FORMAT:
                url = CameraCommand.commandSetDateFormatUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_WHITE_BALANCE:
                url = CameraCommand.commandSetWhiteBalanceUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_CONTRAST_LEVEL:
                url = CameraCommand.commandSetContrastLevelUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_SATURATION_LEVEL:
                url = CameraCommand.commandSetSaturationLevelUrl(intArg1, strArg1);
                break;

            case REQUEST_TYPE_SET_SHARPNESS_LEVEL:
                url = CameraCommand.commandSetSharpnessLevelUrl(intArg1, strArg1);
                break;
        }
        // url stays null when type matched no case. Then no request is sent and onPostExecute
        // reports null.
        if (url != null) {
            return CameraCommand.sendRequest(url);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (activity != null) {
            activity.triggerHandler(type, result);
        }
        super.onPostExecute(result);
    }

}
