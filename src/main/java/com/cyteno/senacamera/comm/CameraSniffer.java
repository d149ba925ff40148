/*
 * Listens for UDP datagrams of newline-separated Key=value text from the camera, checks each one's
 * CHKSUM= trailer and copies the values it carries into the attached MainActivity's data and
 * status fields. The thread's run loop receives each datagram and passes every verified text to
 * update. update pulls single values out with the static getters, writes any that differ from what
 * the activity holds, and calls triggerHandler with a CAMERA_CHANGE code unless the activity is
 * paused. The socket, buffer, packet, loop flag and last ticket/time pair are static, so all
 * instances share one listener state; a constructor opens a socket only when none is open, and run
 * closes and clears it on exit.
 */
package com.cyteno.senacamera.comm;

import com.cyteno.senacamera.MainActivity;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraSetting;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Runs as its own thread: construct it, attach the activity with setActivity, then start it so run
 * can wait on the shared socket. An instance built while a socket is already open gets no socket
 * of its own and reads from that same one.
 */
public class CameraSniffer extends Thread {
    /**
     * Static loop flag for run, shared by all instances; constructors set it from whether the
     * socket opened, and finalize clears it. A constructor that finds a socket already open leaves
     * the flag as it was.
     */
    public static boolean alive = true;
    /**
     * Message codes passed to MainActivity.triggerHandler to say which part of the camera state
     * changed; they run consecutively from 10001, so each is distinct.
     */
    public static final int CAMERA_CHANGE_POWER_OFF = 10001;
    public static final int CAMERA_CHANGE_WIFI_OFF = 10002;
    public static final int CAMERA_CHANGE_UI_MODE = 10003;
    public static final int CAMERA_CHANGE_SETTINGS = 10004;
    public static final int CAMERA_CHANGE_BATTERY_LEVEL = 10005;
    public static final int CAMERA_CHANGE_RECORDING = 10006;
    public static final int CAMERA_CHANGE_RECORDING_TIME = 10007;
    public static final int CAMERA_CHANGE_SD0 = 10008;
    public static final int CAMERA_CHANGE_TAKING_PHOTO = 10009;
    public static final int CAMERA_CHANGE_VF_START = 10010;
    public static final int CAMERA_CHANGE_VF_STOP = 10011;
    /**
     * UDP port the no-argument constructor binds on every local address.
     */
    private final int port = 49142;
    private final String listenIP = "0.0.0.0";
    /**
     * One socket for all instances; non-null means a listener is open, which makes both
     * constructors return early, and the end of run sets it back to null so a later constructor
     * can open a fresh one.
     */
    private static DatagramSocket socket = null;
    /**
     * Last ticket and time values accepted by checkTicketTime; run resets both to -1 when it
     * starts.
     */
    private static int ticket;
    private static int utime;
    /**
     * Receive buffer wrapped by packet; a datagram longer than 4096 bytes is cut to that size by
     * the receive.
     */
    private static byte[] buffer = new byte[4096];
    /**
     * The one packet reused for every receive; it wraps buffer from offset 0, which
     * stringFromPacket relies on when it decodes from index 0.
     */
    private static DatagramPacket packet;
    /**
     * Target of every update; null until setActivity, and cleared again by run when its loop ends.
     */
    private MainActivity activity = null;

    /**
     * Binds the fixed port with broadcast enabled and no receive timeout, so a receive in run
     * waits until a datagram arrives or the socket is closed. If binding fails, alive becomes
     * false and a later run ends at once.
     */
    public CameraSniffer() {
        // Reuses the listener already open: packet, buffer and socket stay as they are and alive
        // is left unchanged.
        if (socket != null) {
            return;
        }
        try {
            packet = new DatagramPacket(buffer, buffer.length);
            socket = new DatagramSocket(port);
            socket.setBroadcast(true);
            alive = true;
        } catch (IOException e) {
            alive = false;
        }
    }


    /**
     * Binds the given port and local address instead, with a 500 ms receive timeout, so run wakes
     * at least that often to recheck alive even when no datagrams arrive.
     */
    public CameraSniffer(int port, InetAddress address) {
        if (socket != null) {
            return;
        }
        try {
            packet = new DatagramPacket(buffer, buffer.length);
            socket = new DatagramSocket(port, address);
            socket.setBroadcast(true);
            // A timeout raises SocketTimeoutException, an InterruptedIOException, which run
            // catches inside its loop before carrying on.
            socket.setSoTimeout(500);
            alive = true;
        } catch (IOException e) {
            alive = false;
        }
    }

    @Override
    public void finalize() throws Throwable {
        // The collector finalizes only a listener whose thread has ended or never ran: the
        // socket and the flag are then the running listener's.
        if (!isAlive()) {
            return;
        }
        // The flag is static, so clearing it stops the loop of whichever instance is running;
        // closing the socket also makes a blocked receive throw, which ends run through its outer
        // catch.
        alive = false;
        if (socket != null) {
            socket.close();
        }
        socket = null;
    }

    /**
     * Until this is called, update and getSettings return without reading anything, so datagrams
     * received before it are dropped.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Applies one verified status text to the activity in a fixed order: power off, Wi-Fi off,
     * battery, SD card, recording state, then settings. Each value is written only when it differs
     * from what the activity holds, and its CAMERA_CHANGE code is sent only while the activity is
     * not paused, so changes that arrive while paused update the data without any message.
     */
    public void update(String nodeData) {
        boolean changed;
        if (activity == null) return;
        SenaCameraData cam = activity.data;
        String state;

        // Camera power off
        state = getPowerOnOff(nodeData);
        // A power-off report ends processing: no other value in the same text is read and nothing
        // is written to the data.
        if (state != null && state.equals("YES")) {
            if (!activity.paused) {
                activity.triggerHandler(CAMERA_CHANGE_POWER_OFF, null);
            }
            return;
        }

        // Camera wifi off
        state = getWifiOnOff(nodeData);
        // Likewise a Wi-Fi OFF report sends its code and skips the rest of the text, including
        // battery and settings.
        if (state != null && state.equals("OFF")) {
            if (!activity.paused) {
                activity.triggerHandler(CAMERA_CHANGE_WIFI_OFF, null);
            }
            return;
        }

        // Update battery level
        state = getBatteryLevel(nodeData);
        if (state != null) {
            // -1 stays when the value does not parse as an int, and the check below ignores it, as
            // it does any negative value; e.g. Power=85 stores 85 and notifies only if the stored
            // level was not already 85.
            int level = -1;
            try {
                level = Integer.parseInt(state);
            } catch (Exception e) {
            }
            if (level > -1 &&
                    level != cam.camera.batteryLevel) {
                cam.camera.batteryLevel = level;
                if (!activity.paused) {
                    activity.triggerHandler(CAMERA_CHANGE_BATTERY_LEVEL, null);
                }
            }
        }

        // Update SD0 status
        state = getSd0Status(nodeData);
        if (state != null) {
            // The SD0 text is turned into a status code by SenaCameraCamera and the code, not the
            // text, is compared, so two texts that give the same code count as no change.
            int status = SenaCameraCamera.getSd0StatusFromString(state);
            if (status != cam.camera.sd0Status) {
                cam.camera.sd0Status = status;
                if (!activity.paused) {
                    activity.triggerHandler(CAMERA_CHANGE_SD0, null);
                }
            }
        }

        // Recording status update
        state = getRecording(nodeData);
        if (state != null) {
            // Only YES and NO are understood; any other Recording value leaves status INVALID and
            // changes nothing.
            int status = MainActivity.STATUS_CAMERA_INVALID;
            if (state.equals("YES")) {
                status = MainActivity.STATUS_CAMERA_RECORDING;
            } else if (state.equals("NO")) {
                status = MainActivity.STATUS_CAMERA_STANDBY;
            }
            if (status != MainActivity.STATUS_CAMERA_INVALID && status != activity.statusCamera) {
                // Switching to standby also resets the activity's callThreadBitmap to 0 before the
                // new status is set through setStatusCamera.
                if (status == MainActivity.STATUS_CAMERA_STANDBY) {
                    activity.callThreadBitmap = 0;
                }
                activity.setStatusCamera(status);
                if (!activity.paused) {
                    activity.triggerHandler(CAMERA_CHANGE_RECORDING, null);
                }
            }
        }

        // Update settings
        changed = getSettings(nodeData);
        if (changed && !activity.paused) {
            activity.triggerHandler(CAMERA_CHANGE_SETTINGS, null);
        }

    }

    /**
     * Returns 0 only when the number after the first CHKSUM= equals the sum of the char values of
     * all text before it; any other result, including 1 for a missing marker or a number that does
     * not parse, means reject. For example A=1 plus a newline sums to 65+61+49+10 = 185, so that
     * text followed by CHKSUM=185 gives 0.
     */
    private int verifyData(String nodeData) {
        int checksum = 1;
        try {
            String[] array = nodeData.split("CHKSUM=");
            // parseInt takes the whole remainder after the marker, so the digits must end the
            // text: any character after them, a newline included, makes it throw and the text is
            // rejected.
            checksum = Integer.parseInt(array[1]);
            char cdata[] = array[0].toCharArray();
            for (int i = 0; i < cdata.length; i++) {
                checksum -= cdata[i];
            }
        } catch (Exception e) {
            return 1;
        }
        return checksum;
    }

    /**
     * Returns the text after the first UIMode= up to the next newline, or to the end of the text
     * if no newline follows; a missing key, a null text or a key that ends the text gives null,
     * and an empty value followed by a newline gives the empty string. Every getter below follows
     * the same pattern with its own key, matched as plain text at its first appearance.
     */
    public static String getUIMode(String nodeData) {
        try {
            return nodeData.split("UIMode=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs the same steps for thirteen settings: find the setting by its ID, find the reported
     * text among its reference values, map that text to its int, and overwrite the current and
     * orig int and string values when the int differs. A step is skipped when its key is missing,
     * the setting is not in the list or the text is not one of its reference values.
     */
    public boolean getSettings(String nodeData) {
        if (activity == null) return false;
        boolean changed = false;
        SenaCameraData cam = activity.data;

        String videoMode = getVideoMode(nodeData);
        if (videoMode != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);
            // Both indexes are range-checked before use, so a negative or too large result from a
            // lookup skips the setting instead of throwing.
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int modeIndex = cam.settings.get(index).getReferenceValueIndexWithStringValue(videoMode);
                if (modeIndex > -1 && modeIndex < cam.settings.get(index).referenceValues.size()) {
                    int mode = setting.getReferenceValueIntWithStringValue(videoMode);
                    // Compared as ints, so a text that maps to the same int as the stored value
                    // counts as no change and the stored string is kept.
                    if (mode != setting.intCurrentValue) {
                        setting.intCurrentValue = mode;
                        setting.stringCurrentValue = videoMode;
                        // Orig is set to the same pair, so after a camera report current and orig
                        // agree for this setting.
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // Videores= feeds the video resolution setting; each block below repeats the video mode
        // steps with its own key and setting ID.
        String videoResolution = getVideoResolution(nodeData);
        if (videoResolution != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_RESOLUTION);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int vRes = cam.settings.get(index).getReferenceValueIndexWithStringValue(videoResolution);
                if (vRes > -1 && vRes < cam.settings.get(index).referenceValues.size()) {
                    int res = setting.getReferenceValueIntWithStringValue(videoResolution);
                    if (res != setting.intCurrentValue) {
                        setting.intCurrentValue = res;
                        setting.stringCurrentValue = videoResolution;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // AWB= feeds the white balance setting.
        String awbLevel = getWhiteBalance(nodeData);
        if (awbLevel != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_WHITE_BALANCE);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(awbLevel);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int awb = setting.getReferenceValueIntWithStringValue(awbLevel);
                    if (awb != setting.intCurrentValue) {
                        setting.intCurrentValue = awb;
                        setting.stringCurrentValue = awbLevel;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        String contrastLevel = getContrastLevel(nodeData);
        if (contrastLevel != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_CONTRAST_LEVEL);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(contrastLevel);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int contrast = setting.getReferenceValueIntWithStringValue(contrastLevel);
                    if (contrast != setting.intCurrentValue) {
                        setting.intCurrentValue = contrast;
                        setting.stringCurrentValue = contrastLevel;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        String saturationLevel = getSaturationLevel(nodeData);
        if (saturationLevel != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_SATURATION_LEVEL);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(saturationLevel);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int saturation = setting.getReferenceValueIntWithStringValue(saturationLevel);
                    if (saturation != setting.intCurrentValue) {
                        setting.intCurrentValue = saturation;
                        setting.stringCurrentValue = saturationLevel;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        String sharpnessLevel = getSharpnessLevel(nodeData);
        if (sharpnessLevel != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_SHARPNESS_LEVEL);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(sharpnessLevel);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int sharpness = setting.getReferenceValueIntWithStringValue(sharpnessLevel);
                    if (sharpness != setting.intCurrentValue) {
                        setting.intCurrentValue = sharpness;
                        setting.stringCurrentValue = sharpnessLevel;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        String videoQuality = getVideoQuality(nodeData);
        if (videoQuality != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_QUALITY);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(videoQuality);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int quality = setting.getReferenceValueIntWithStringValue(videoQuality);
                    if (quality != setting.intCurrentValue) {
                        setting.intCurrentValue = quality;
                        setting.stringCurrentValue = videoQuality;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // VRTimelapseSec= feeds the timelapse interval setting.
        String timelapseInterval = getTimelapseInterval(nodeData);
        if (timelapseInterval != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_TIMELAPSE_INTERVAL);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(timelapseInterval);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int interval = setting.getReferenceValueIntWithStringValue(timelapseInterval);
                    if (interval != setting.intCurrentValue) {
                        setting.intCurrentValue = interval;
                        setting.stringCurrentValue = timelapseInterval;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // MicGain= feeds the video microphone gain setting.
        String videoMicroPhoneGain = getVideoMicroPhoneGain(nodeData);
        if (videoMicroPhoneGain != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MICROPHONE_GAIN);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(videoMicroPhoneGain);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int gain = setting.getReferenceValueIntWithStringValue(videoMicroPhoneGain);
                    if (gain != setting.intCurrentValue) {
                        setting.intCurrentValue = gain;
                        setting.stringCurrentValue = videoMicroPhoneGain;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        String dateCaption = getDateCaption(nodeData);
        if (dateCaption != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_DATE_CAPTION);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(dateCaption);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int dateCaptionInt = setting.getReferenceValueIntWithStringValue(dateCaption);
                    if (dateCaptionInt != setting.intCurrentValue) {
                        setting.intCurrentValue = dateCaptionInt;
                        setting.stringCurrentValue = dateCaption;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // The date format setting is read from the TimeFormat= key.
        String dateFormat = getDateFormat(nodeData);
        if (dateFormat != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_DATE_FORMAT);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(dateFormat);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int format = setting.getReferenceValueIntWithStringValue(dateFormat);
                    if (format != setting.intCurrentValue) {
                        setting.intCurrentValue = format;
                        setting.stringCurrentValue = dateFormat;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // SpkSndRecord= feeds the setting with ID_SPEAKER_SOUND_RECODRDING.
        String speakSoundRecord = getSpeakSoundRecord(nodeData);
        if (speakSoundRecord != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_SPEAKER_SOUND_RECODRDING);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(speakSoundRecord);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int record = setting.getReferenceValueIntWithStringValue(speakSoundRecord);
                    if (record != setting.intCurrentValue) {
                        setting.intCurrentValue = record;
                        setting.stringCurrentValue = speakSoundRecord;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // PowerSaving= feeds the setting with ID_AUTO_CAM_SLEEP.
        String powerSaving = getPowerSaving(nodeData);
        if (powerSaving != null) {
            int index = cam.getSettingIndexWithID(SenaCameraSetting.ID_AUTO_CAM_SLEEP);
            if (index > -1 && index < cam.settings.size()) {
                SenaCameraSetting setting = cam.settings.get(index);
                int value = cam.settings.get(index).getReferenceValueIndexWithStringValue(powerSaving);
                if (value > -1 && value < cam.settings.get(index).referenceValues.size()) {
                    int power = setting.getReferenceValueIntWithStringValue(powerSaving);
                    if (power != setting.intCurrentValue) {
                        setting.intCurrentValue = power;
                        setting.stringCurrentValue = powerSaving;
                        setting.intOrigValue = setting.intCurrentValue;
                        setting.stringOrigValue = setting.stringCurrentValue;
                        changed = true;
                    }
                }
            }
        }

        // True if at least one of the thirteen settings was overwritten; update then sends one
        // SETTINGS message.
        return changed;
    }

    public static String getVideoResolution(String nodeDate) {
        try {
            return nodeDate.split("Videores=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVideoQuality(String nodeDate) {
        try {
            return nodeDate.split("VideoQuality=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }


    public static String getTimelapseInterval(String nodeDate) {
        try {
            return nodeDate.split("VRTimelapseSec=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVideoMicroPhoneGain(String nodeDate) {
        try {
            return nodeDate.split("MicGain=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }


    public static String getPowerSaving(String nodeDate) {
        try {
            return nodeDate.split("PowerSaving=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVideoMode(String nodeDate) {
        try {
            return nodeDate.split("VideoMode=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSpeakSoundRecord(String nodeDate) {
        try {
            return nodeDate.split("SpkSndRecord=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDateCaption(String nodeDate) {
        try {
            return nodeDate.split("DateCaption=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDateFormat(String nodeDate) {
        try {
            return nodeDate.split("TimeFormat=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Power= is not found inside PowerOff= or PowerSaving=, since neither contains that exact
     * text, so this reads only the battery key; update parses it as an int.
     */
    public static String getBatteryLevel(String nodeData) {
        try {
            return nodeData.split("Power=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * update converts this text with SenaCameraCamera.getSd0StatusFromString.
     */
    public static String getSd0Status(String nodeDate) {
        try {
            return nodeDate.split("SD0=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * update treats only the exact value YES as power off.
     */
    public static String getPowerOnOff(String nodeData) {
        try {
            return nodeData.split("PowerOff=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * update treats only the exact value OFF as Wi-Fi off.
     */
    public static String getWifiOnOff(String nodeDate) {
        try {
            return nodeDate.split("WIFI=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getHighTemp(String nodeDate) {
        try {
            return nodeDate.split("HighTemp=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImageRes(String nodeDate) {
        try {
            return nodeDate.split("Imageres=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first place TV= appears is used, even where it ends a longer key name.
     */
    public static String getTVStatus(String nodeDate) {
        try {
            return nodeDate.split("TV=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWhiteBalance(String nodeDate) {
        try {
            return nodeDate.split("AWB=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getContrastLevel(String nodeDate) {
        try {
            return nodeDate.split("ContrastLevel=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }


    public static String getSaturationLevel(String nodeDate) {
        try {
            return nodeDate.split("SaturationLevel=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSharpnessLevel(String nodeDate) {
        try {
            return nodeDate.split("SharpnessLevel=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFlicker(String nodeDate) {
        try {
            return nodeDate.split("Flicker=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first place EV= appears is used, even where it ends a longer key name.
     */
    public static String getVideoExposure(String nodeDate) {
        try {
            return nodeDate.split("EV=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * update maps YES and NO to recording and standby; other values are returned as read and
     * ignored there.
     */
    public static String getRecording(String nodeData) {
        try {
            return nodeData.split("Recording=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }


    public static String getStreaming(String nodeData) {
        try {
            return nodeData.split("Streaming=")[1].split("\n")[0];
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Result of checkTicketTime: OLD for a repeat of the last ticket and time pair, NEW for a pair
     * just stored, BAD when either value is missing or not an int.
     */
    enum INFO_STATUS {
        OLD, NEW, BAD;
    }

    /**
     * Reads ticket= and time= as ints and compares the pair with the stored one; only both equal
     * gives OLD, and only a NEW result overwrites the stored pair. For example, after run's reset
     * to -1, ticket=5 and time=100 gives NEW and stores 5 and 100, the same pair again gives OLD,
     * and ticket=5 with time=101 is NEW.
     */
    private INFO_STATUS checkTicketTime(String nodeData) {
        try {
            String tString = nodeData.split("ticket=")[1].split("\n")[0];
            int t = Integer.parseInt(tString);
            // time= is matched as text at its first appearance, so a longer key ending in those
            // letters earlier in the text would be read here.
            String uString = nodeData.split("time=")[1].split("\n")[0];
            int u = Integer.parseInt(uString);
            if (ticket == t && utime == u) return INFO_STATUS.OLD;
            ticket = t;
            utime = u;
            return INFO_STATUS.NEW;
        } catch (Exception e) {
            return INFO_STATUS.BAD;
        }
    }

    /**
     * Each pass resets the packet length, waits for one datagram, decodes it and passes it to
     * update only if verifyData returns 0; other texts are dropped without notice. The loop ends
     * when alive is false at the top of a pass or when any exception other than a timeout escapes,
     * one thrown by update included, and in every case the finally block releases the shared
     * socket and detaches from the activity.
     */
    @Override
    public void run() {
        // Resetting the stored pair makes the first ticket and time seen after start count as new,
        // unless both are -1.
        ticket = -1;
        utime = -1;

        try {
            while (alive) {
                try {
                    // receive shrinks the packet length to the last datagram's size, so without
                    // this reset a longer datagram afterwards would be cut to that size.
                    packet.setLength(buffer.length);
                    socket.receive(packet);
                    String dataString = stringFromPacket(packet);
                    int verify = verifyData(dataString);
                    if (verify == 0) {
                        update(dataString);
                    }
                } catch (InterruptedIOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The static socket is closed and set to null, so a constructor called after this
            // opens a new one.
            if (socket != null) {
                socket.close();
            }
            socket = null;
            // Clears the activity's cameraSniffer field and drops this instance's reference, so
            // any later update call on it returns early.
            if (activity != null) {
                activity.cameraSniffer = null;
                activity = null;
            }
        }
        return;
    }

    /**
     * Decodes with the platform default charset from index 0 up to the packet length, so only the
     * current datagram is read and not leftover bytes from a longer earlier one in the shared
     * buffer.
     */
    static String stringFromPacket(DatagramPacket p) {
        return new String(p.getData(), 0, p.getLength());
    }

    /**
     * Encodes with the default charset and copies into the packet's own buffer from index 0, then
     * sets the length to match; text whose bytes exceed that buffer makes System.arraycopy throw
     * IndexOutOfBoundsException before the length changes.
     */
    static void stringToPacket(String s, DatagramPacket p) {
        byte[] data = s.getBytes();
        System.arraycopy(data, 0, p.getData(), 0, data.length);
        p.setLength(data.length);
    }
}
