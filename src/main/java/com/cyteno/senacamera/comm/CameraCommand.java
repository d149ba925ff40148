package com.cyteno.senacamera.comm;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.cyteno.senacamera.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Requests to the HTTP-controlled camera (camera type 0). Every request is a plain GET of
 * http://ip/cgi-bin/action with optional query parameters, each value URL-encoded as UTF-8
 * (so a space arrives as "+"). The actions, by request type of AsyncTaskRequest:
 * <pre>{@code
 *   1   wifiinfo                     reply: 0, OK, SSID=<ssid>, 0, OK, EncryptionKey=<password>
 *   2   status                       reply: RecordStatus=Standby|Recording, SensorMode=<mode>
 *   3   recordtime                   reply: RecordTime=<seconds recorded so far>
 *   4   camid
 *   5   gettime                      reply: TimeYear=, TimeMonth=, TimeDay=, TimeHour=,
 *                                           TimeMinute=, TimeSecond= (camera clock)
 *   6   previewtype                  reply: RtspAV=<0..4> (0 or absent: MJPEG preview)
 *   7   previewproperty
 *   8   settings                     reply: SD0=, VideoMode=, VideoRes=, ... one a line
 *   9   info                         reply: XML with fwversion, modelname, modelid elements
 *   10  battery                      reply: BatteryLevel=<n>
 *   11  medialist?from=<n>&count=16  reply: XML with amount and up to count file elements
 *   101 setwifi?ssid=<ssid>&key=<password>
 *   102 reactivatewifi
 *   103 record                       starts or stops recording (a toggle)
 *   104 snapshot
 *   105 switchcamera?side=front
 *   106 switchcamera?side=rear
 *   107 settime?time=<yyyyMMddHHmmss>             the phone's local time
 *   108-113, 115-119, 124-131
 *       set?item=<key>&value=<value>&index=<n>    key as in the settings reply:
 *       108 VideoMode, 109 VideoRes, 110 DateCaption, 111 SpkSndRecord, 112 PowerSaving,
 *       113 LoopingVideo, 115 ImageRes, 116 EV, 117 MotionDetection, 118 Flicker, 119 AWB,
 *       124 VRTimelapseSec, 125 MicGain, 126 VideoQuality, 127 TimeFormat, 128 AWB,
 *       129 ContrastLevel, 130 SaturationLevel, 131 SharpnessLevel
 *   114 format
 *   120 deletefiles?index=<n>
 *   121 delete?name=<camera path, e.g. /SD/LOOP/F.MP4>
 *   122 playfile?name=<camera path>
 *   123 findcamera
 * }</pre>
 * Text replies use "\n" line ends. Success begins with the lines "0" and "OK", followed by any
 * KEY=VALUE lines. A failure begins with its numeric code instead (716 no SD card, 718 SD card
 * error, 719 or 720 SD card full, 723 file locked), whatever the HTTP status.
 */
public class CameraCommand {

    /**
     * Keys in the replies. The first two are compared with the text before "=" in a wifiinfo
     * line. The others end in "=" because the handler splits the whole reply on them: each must
     * occur once per reply, is used as a regular expression, and the value runs to the line end.
     */
    public static final String PROPERTY_SSID = "SSID";
    public static final String PROPERTY_ENCRYPTION_KEY = "EncryptionKey";
    public static final String PROPERTY_CAMERA_STATUS_RECORD_VALUE = "RecordStatus=";
    public static final String PROPETRY_CAMERA_STATUS_MODE_VALUE = "SensorMode=";
    public static final String PROPERTY_RECORD_STATUS_TS = "RecordTime=";
    public static final String PROPERTY_TIMESTAMP_YEAR_VALUE = "TimeYear=";
    public static final String PROPERTY_TIMESTAMP_MONTH_VALUE = "TimeMonth=";
    public static final String PROPERTY_TIMESTAMP_DAY_VALUE = "TimeDay=";
    public static final String PROPERTY_TIMESTAMP_HOUR_VALUE = "TimeHour=";
    public static final String PROPERTY_TIMESTAMP_MINUTE_VALUE = "TimeMinute=";
    public static final String PROPERTY_TIMESTAMP_SECOND_VALUE = "TimeSecond=";
    public static final String PREPERTY_RTSP_AV_VALUE = "RtspAV=";
    public static final String PROPERTY_CAMERA_BATTERY_LEVEL_VALUE = "BatteryLevel=";

    /**
     * Timeouts in ms for every HTTP connection to the camera, including media downloads. The
     * read timeout applies to each read, so large files are not cut off by it.
     */
    public static final int URL_CONNECTION_CONNECT_TIMEOUT = 3000;
    public static final int URL_CONNECTION_READ_TIMEOUT = 10000;

    /** Entries per media list request. A reply with this many entries asks for the next page. */
    private static final int MEDIA_LIST_PAGE_SIZE = 16;

    /**
     * The camera is the Wi-Fi access point the phone is joined to, so its address is the Wi-Fi
     * DHCP gateway, read as MainActivity.getGateway does. Returns a bare host, or null before the
     * activity has been created or while there is no gateway.
     */
    public static String getCameraIp() {
        Context context = MainActivity.getContext();
        if (context == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null && dhcpInfo.gateway != 0) {
            return MainActivity.intToIp(dhcpInfo.gateway);
        }
        return null;
    }

    /**
     * Sends one GET and returns the reply body, each line followed by "\n". The body of an HTTP
     * error reply is returned too, since it carries the camera's error code. Returns null only
     * when the camera cannot be reached or the connection breaks.
     */
    public static String sendRequest(URL url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(URL_CONNECTION_CONNECT_TIMEOUT);
            connection.setReadTimeout(URL_CONNECTION_READ_TIMEOUT);
            connection.setUseCaches(false);

            InputStream in;
            if (connection.getResponseCode() >= 400) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }

            StringBuilder reply = new StringBuilder();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        reply.append(line).append("\n");
                    }
                } finally {
                    reader.close();
                }
            }
            return reply.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static URL commandWifiInfoUrl() {
        return buildUrl("wifiinfo");
    }

    public static URL commandCameraStautsUrl() {
        return buildUrl("status");
    }

    public static URL commandRecordStatusUrl() {
        return buildUrl("recordtime");
    }

    public static URL commandCameraGetcamidUrl() {
        return buildUrl("camid");
    }

    public static URL commandTimeStampUrl() {
        return buildUrl("gettime");
    }

    public static URL commandQueryAV1Url() {
        return buildUrl("previewtype");
    }

    public static URL commandQueryCameraPreviewProperty() {
        return buildUrl("previewproperty");
    }

    public static URL commandGetMenuSettingsValuesUrl() {
        return buildUrl("settings");
    }

    public static URL commandGetBasicInformationUrl() {
        return buildUrl("info");
    }

    public static URL commandGetCameraBatteryLevelUrl() {
        return buildUrl("battery");
    }

    /**
     * from is the number of entries already listed, so pages follow on from each other.
     */
    public static URL commandGetMediaList(int from) {
        return buildUrl("medialist", "from", String.valueOf(from), "count", String.valueOf(MEDIA_LIST_PAGE_SIZE));
    }

    public static URL commandUpdateUrl(String ssid, String key) {
        return buildUrl("setwifi", "ssid", ssid, "key", key);
    }

    public static URL commandReactivateUrl() {
        return buildUrl("reactivatewifi");
    }

    /**
     * The same request starts and stops recording.
     */
    public static URL commandCameraRecordUrl() {
        return buildUrl("record");
    }

    public static URL commandCameraSnapshotUrl() {
        return buildUrl("snapshot");
    }

    public static URL commandCameraSwitchtoFrontUrl() {
        return buildUrl("switchcamera", "side", "front");
    }

    public static URL commandCameraSwitchtoRearUrl() {
        return buildUrl("switchcamera", "side", "rear");
    }

    /**
     * Carries the phone's current local time, taken when the URL is built.
     */
    public static URL commandCameraTimeSettingsUrl() {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return buildUrl("settime", "time", time);
    }

    public static URL commandSetVideoModeUrl(int intValue, String stringValue) {
        return buildSetUrl("VideoMode", intValue, stringValue);
    }

    public static URL commandSetmovieresolutionUrl(int intValue, String stringValue) {
        return buildSetUrl("VideoRes", intValue, stringValue);
    }

    public static URL commandSetDateCaptionUrl(int intValue, String stringValue) {
        return buildSetUrl("DateCaption", intValue, stringValue);
    }

    public static URL commandSetSpeakerSoundRecordingUrl(int intValue, String stringValue) {
        return buildSetUrl("SpkSndRecord", intValue, stringValue);
    }

    public static URL commandSetAutoCamSleepUrl(int intValue, String stringValue) {
        return buildSetUrl("PowerSaving", intValue, stringValue);
    }

    public static URL commandSetLoopingVideoUrl(int intValue, String stringValue) {
        return buildSetUrl("LoopingVideo", intValue, stringValue);
    }

    public static URL commandFormatSDCardUrl() {
        return buildUrl("format");
    }

    public static URL commandSetimageresolutionUrl(int intValue, String stringValue) {
        return buildSetUrl("ImageRes", intValue, stringValue);
    }

    /**
     * The value is the EV step itself, so it is sent as both value and index.
     */
    public static URL commandSetEVUrl(int intValue) {
        return buildSetUrl("EV", intValue, String.valueOf(intValue));
    }

    public static URL commandSetmotiondetectionUrl(int intValue, String stringValue) {
        return buildSetUrl("MotionDetection", intValue, stringValue);
    }

    public static URL commandSetflickerfrequencyUrl(int intValue, String stringValue) {
        return buildSetUrl("Flicker", intValue, stringValue);
    }

    public static URL commandSetAWBUrl(int intValue, String stringValue) {
        return buildSetUrl("AWB", intValue, stringValue);
    }

    public static URL commandSetdeletefilesUrl(int intValue) {
        return buildUrl("deletefiles", "index", String.valueOf(intValue));
    }

    /**
     * name is the file's path on the camera as given in the media list.
     */
    public static URL commandSetdeletesinglefileUrl(String name) {
        return buildUrl("delete", "name", name);
    }

    public static URL commandPlayfilestreamingUrl(String name) {
        return buildUrl("playfile", "name", name);
    }

    public static URL commandFindCameraUrl() {
        return buildUrl("findcamera");
    }

    public static URL commandSetTimelapseIntervalUrl(int intValue, String stringValue) {
        return buildSetUrl("VRTimelapseSec", intValue, stringValue);
    }

    public static URL commandSetVideoMicrophoneGainUrl(int intValue, String stringValue) {
        return buildSetUrl("MicGain", intValue, stringValue);
    }

    public static URL commandSetVideoQualityUrl(int intValue, String stringValue) {
        return buildSetUrl("VideoQuality", intValue, stringValue);
    }

    public static URL commandSetDateFormatUrl(int intValue, String stringValue) {
        return buildSetUrl("TimeFormat", intValue, stringValue);
    }

    public static URL commandSetWhiteBalanceUrl(int intValue, String stringValue) {
        return buildSetUrl("AWB", intValue, stringValue);
    }

    public static URL commandSetContrastLevelUrl(int intValue, String stringValue) {
        return buildSetUrl("ContrastLevel", intValue, stringValue);
    }

    public static URL commandSetSaturationLevelUrl(int intValue, String stringValue) {
        return buildSetUrl("SaturationLevel", intValue, stringValue);
    }

    public static URL commandSetSharpnessLevelUrl(int intValue, String stringValue) {
        return buildSetUrl("SharpnessLevel", intValue, stringValue);
    }

    /**
     * One setting change. item is the key the settings reply uses for it, value the string value
     * to store and index the reference index the app keeps beside it.
     */
    private static URL buildSetUrl(String item, int index, String value) {
        return buildUrl("set", "item", item, "value", value, "index", String.valueOf(index));
    }

    /**
     * Builds http://ip/cgi-bin/action with the name and value pairs as query parameters. A null
     * value is sent as empty text. Returns null when the camera address is unknown, so that no
     * request goes out and the caller sees a failed reply.
     */
    private static URL buildUrl(String action, String... params) {
        String ip = getCameraIp();
        if (ip == null) {
            return null;
        }
        StringBuilder url = new StringBuilder();
        url.append("http://").append(ip).append("/cgi-bin/").append(action);
        try {
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&');
                url.append(params[i]).append('=');
                if (params[i + 1] != null) {
                    url.append(URLEncoder.encode(params[i + 1], "UTF-8"));
                }
            }
            return new URL(url.toString());
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
