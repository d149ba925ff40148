/*
 * Runs one camera request per instance off the UI thread and hands the text reply back to
 * MainActivity. A caller creates an instance, sets the request code with setType and any of
 * intArg1, boolArg1, strArg1 or strArg2 it needs, then calls execute. doInBackground picks the
 * ServiceNova call by that code, and onPostExecute passes the code and the reply to
 * triggerNovaHandler on the activity set through setMainActivity. The execute parameters are
 * ignored. Codes with no case, such as REQUEST_INIT or RESPONSE_SHOW_PROGRESS_BAR, still reach the
 * handler with a null reply, so they act as plain notifications.
 */
package com.cyteno.senacamera.comm;

import android.os.AsyncTask;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.service.ServiceNova;

public class AsycTaskNova extends AsyncTask<String, Integer, String> {
    /**
     * Shared by every task, since it is static. While it is null, finished tasks deliver nothing,
     * so setMainActivity must run before any result is expected to reach the screen.
     */
    static MainActivity activity;
    /**
     * These codes reach triggerNovaHandler unchanged. Each must stay distinct, also from the
     * camera change codes 10005 and 10008 that NovaSocket sets.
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
    public static final int REQUEST_SET_NOVA_SETTINGS = 132;
    public static final int REQUEST_RECORD_START = 133;
    public static final int REQUEST_RECORD_STOP = 134;
    public static final int REQUEST_TYPE_SET_CAPTURE_SIZE = 135;
    public static final int REQUEST_TYPE_SET_EXPOSURE = 136;
    public static final int REQUEST_INIT = 137;
    public static final int REQUEST_TYPE_SET_VIDEO_HDR = 138;
    public static final int REQUEST_TYPE_SET_AUTO_RECORDING = 139;
    public static final int REQUEST_TYPE_SET_CAMERA_MODE = 140;
    public static final int REQUEST_TYPE_REFRESH_TIMEOUT = 141;
    public static final int REQUEST_TYPE_FACTORY_RESET = 142;
    public static final int REQUEST_TYPE_SET_PHOTO_DATE_CAPTION = 143;
    public static final int REQUEST_TYPE_SET_SETTING_MODE = 144;
    public static final int REQUEST_TYPE_SAVE_SETTING = 145;
    public static final int REQUEST_TYPE_CAPTURE = 146;
    public static final int REQUEST_TYPE_SET_WIFI_SETTINGS = 147;
    public static final int REQUEST_TYPE_POST_DELAYED = 148;
    public static final int REQUEST_TYPE_QUERY_AV1_SETTINGS = 149;
    public static final int REQUEST_TYPE_SETTINGS_ON_SETTINGS = 150;
    public static final int RESPONSE_RECORD_CHANGED = 151;
    public static final int RESPONSE_SHOW_PROGRESS_BAR = 152;
    public static final int RESPONSE_HIDE_PROGRESS_BAR = 153;
    public static void setMainActivity(MainActivity mainActivity){
        activity = mainActivity;
    }

    /**
     * Defaults to 0, which no case handles, so a task executed without setType reports code 0 with
     * a null reply.
     */
    private int type;
    /**
     * Arguments read by doInBackground on the background thread, so they must be set before
     * execute is called. Which one a request uses depends on its code; for example, the Wi-Fi
     * settings request reads strArg1 as the name and strArg2 as the password.
     */
    public int intArg1;
    public boolean boolArg1;
    public String strArg1;
    public String strArg2;
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public AsycTaskNova() {
        super();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null for a code without a case, for the heartbeat case, and for a date caption
        // value other than 0 or 1.
        String strRet = null;
        switch (type) {
            case REQUEST_TYPE_WIFI_INFO: {
                strRet = ServiceNova.getWifiInfo();
            }
            break;
            case REQUEST_TYPE_BASIC_INFORMATION: {
                // The camera clock is set before the firmware version is read, and only the
                // version text is returned as the result.
                ServiceNova.setTime();
                strRet = ServiceNova.getFWVersion();
            }
            break;
            case REQUEST_TYPE_SETTINGS:
            case REQUEST_TYPE_SETTINGS_ON_SETTINGS:
                strRet = ServiceNova.getDeviceStatus();
                break;
            case REQUEST_TYPE_CAMERA_BATTERY_LEVEL:
                strRet = ServiceNova.getBatteryStatus();
                break;
            case REQUEST_TYPE_CAMERA_STATUS:{
                // A caller that already has the status text passes it in strArg1, and the camera
                // query is then skipped.
                strRet = strArg1;
                if(strRet == null) {
                    strRet = ServiceNova.getCameraModToText();
                }
            }
            break;
            case REQUEST_TYPE_RECORD_STATUS: {
                strRet = ServiceNova.getRecTime();
            }
            break;
            case REQUEST_TYPE_QUERY_AV1: {
                strRet = ServiceNova.getCameraMod();
            }
            break;
            case REQUEST_TYPE_MEDIA_LIST:
            case REQUEST_TYPE_MEDIA_LIST_FOR_MEDIA_BITMAP:
                strRet = ServiceNova.getFileList();
                break;
            case REQUEST_TYPE_SNAPSHOT: {
                strRet = ServiceNova.takePicOnRec(activity);
            }
            break;
            case REQUEST_TYPE_SET_LOOPING_VIDEO: {
                strRet = ServiceNova.setLoopRecording(intArg1);
            }
            break;
            case REQUEST_TYPE_SET_DATE_CAPTION: {

                // Only 0 sends false and only 1 sends true; any other value sends nothing and
                // yields a null result.
                if (intArg1 == 0) {
                    strRet = ServiceNova.setDateCaption(false);
                } else if (intArg1 == 1) {
                    strRet = ServiceNova.setDateCaption(true);
                }

            }
            break;
            case REQUEST_TYPE_SET_EV: {
                // The value is sent as decimal text, so an intArg1 of -2 becomes "-2".
                strRet = ServiceNova.setEV("" + intArg1);
            }
            break;
            case REQUEST_TYPE_SET_SPEAKER_SOUND_RECORDING: {
                strRet = ServiceNova.setMovieAudio(intArg1);
            }
            break;
            case REQUEST_TYPE_SET_PHOTO_DATE_CAPTION: {
                strRet = ServiceNova.setPhotoDateCaption(strArg1);
            } break;
            case REQUEST_TYPE_SET_VIDEO_MODE: {
                strRet = ServiceNova.setVideoMode(strArg1);
            }
            break;
            case REQUEST_TYPE_SET_VIDEO_RESOLUTION:{
                strRet = ServiceNova.setResolution(strArg1);
            } break;
            case REQUEST_TYPE_SET_DELETE_SINGLE_FILE:
                strRet = ServiceNova.deleteFile(strArg1);
                break;
            case REQUEST_TYPE_SET_AUTO_CAM_SLEEP: {
                strRet = ServiceNova.setAutoPowerOff(intArg1);
            }
            break;
            case REQUEST_TYPE_SET_TIMELAPSE_INTERVAL: {
                strRet = ServiceNova.setTimeLapseInterval(strArg1);
            } break;
            case REQUEST_TYPE_SET_VIDEO_MICROPHONE_GAIN: {
                strRet = ServiceNova.setMicGainControl(strArg1);
            } break;
            case REQUEST_TYPE_SET_VIDEO_QUALITY: {
                strRet = ServiceNova.setVideoQuality(intArg1);
            } break;
            case REQUEST_TYPE_SET_DATE_FORMAT: {
                strRet = ServiceNova.setDateFormat(strArg1);
            } break;
            case REQUEST_SET_NOVA_SETTINGS: {
                strRet = ServiceNova.getMenuItemList();
            } break;
            case REQUEST_RECORD_START: {
                // recordControl takes "1" to start recording here and "0" to stop it in the next
                // case.
                strRet = ServiceNova.recordControl("1");
            } break;
            case REQUEST_RECORD_STOP: {
                strRet = ServiceNova.recordControl("0");
            } break;
            // Nothing is sent to the camera here. NovaSocket fills strArg1 with "Recording" or
            // "Standby", and this case just forwards that text to the handler.
            case RESPONSE_RECORD_CHANGED: {
                strRet = strArg1;
            } break;
            case REQUEST_TYPE_SET_CAPTURE_SIZE: {
                // The number goes as text, so an intArg1 of 3 becomes "3".
                strRet = ServiceNova.setCaptureSize(intArg1 + "");
            } break;
            case REQUEST_TYPE_SET_VIDEO_HDR: {
                strRet = ServiceNova.setVideoHdr(intArg1);
            } break;
            case REQUEST_TYPE_SET_AUTO_RECORDING: {
                strRet = ServiceNova.setAutoRecording(this.boolArg1);
            } break;
            case REQUEST_TYPE_SET_CAMERA_MODE: {
                strRet = ServiceNova.setPhotoCaptureMode(this.strArg1);
            } break;
            case REQUEST_TYPE_REFRESH_TIMEOUT: {
                // The heartbeat reply is dropped, so the handler gets null for this code.
                ServiceNova.wifiHeartbeat();
            } break;
            case REQUEST_TYPE_FACTORY_RESET: {
                strRet = ServiceNova.factoryReset();
            } break;
            case REQUEST_TYPE_SET_SETTING_MODE: {
                strRet = ServiceNova.setSetting(false);
            } break;
            case REQUEST_TYPE_SAVE_SETTING: {
                strRet = ServiceNova.saveSetting();
            } break;
            case REQUEST_TYPE_CAPTURE: {
                strRet = ServiceNova.photoCaptureControl();
            } break;
            case REQUEST_TYPE_SET_WIFI_SETTINGS: {
                // The name is set first because setPassword takes what setSSID returned, and the
                // password reply becomes the task's result.
                String ssid = ServiceNova.setSSID(this.strArg1);
                strRet = ServiceNova.setPassword(this.strArg2, ssid);
            } break;
            case REQUEST_TYPE_FORMAT_SD_CARD: {
                strRet = ServiceNova.deviceFormat("1");
            } break;
        }
        // Both branches return strRet unchanged, null included.
        if (strRet != null) {
            return strRet;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String strResult) {
        // As an AsyncTask callback this runs on the UI thread, so the handler may touch views.
        // When no activity is set, the result is dropped.
        if ( activity != null ) {
            activity.triggerNovaHandler(this.type, strResult);
        }
        super.onPostExecute(strResult);
    }
}
