/*
 * Holds the state of one connected camera: version, name, id, battery level, SD card state, a flag
 * and the wifi band. It also defines the SD card and wifi band codes, plus a parser that maps the
 * camera's SD card status text to those codes.
 */
package com.cyteno.senacamera.data;

public class SenaCameraCamera {
    public final static int SD0_READY = 0;
    public final static int SD0_FORMATTING = 1;
    public final static int SD0_NONE = 2;
    public final static int SD0_FSNOTMATCH = 3;
    public final static int SD0_ERROR = 4;
    public final static int SD0_CARD_FULL = 5;

    public final static int WIFI_CHANNEL_UNKNOWN = 0;
    public final static int WIFI_CHANNEL_24G = 1;
    public final static int WIFI_CHANNEL_50G = 2;

    public SenaCameraCameraVersion version;
    public String name;
    public int id;
    public int batteryLevel;
    public int sd0Status;
    public boolean checkAmbarellaPiv;
    public int wifiChannel;

    /**
     * Uses an exact, case-sensitive match on the status text. Any other text gives SD0_ERROR, and
     * so does null, since the NullPointerException from equals is caught.
     */
    public static int getSd0StatusFromString(String sd0String) {
        try {
            if (sd0String.equals("READY")) return SD0_READY;
            else if (sd0String.equals("FORMATING")) return SD0_FORMATTING;
            else if (sd0String.equals("NONE")) return SD0_NONE;
            else if (sd0String.equals("FSNOTMATCH")) return SD0_FSNOTMATCH;
            else if (sd0String.equals("SDFULL")) return SD0_CARD_FULL;
        } catch (Exception e) {
        }
        return SD0_ERROR;
    }

    public SenaCameraCamera() {
        initialize();
    }

    public SenaCameraCamera(String n, int i, String v) {
        initialize(n, i, v);
    }

    public void initialize() {
        version = new SenaCameraCameraVersion();
        name = null;
        id = -1;
        batteryLevel = 0;
        sd0Status = SD0_READY;
        checkAmbarellaPiv = true;
        wifiChannel = WIFI_CHANNEL_UNKNOWN;
    }

    /**
     * Unlike initialize(), this leaves checkAmbarellaPiv untouched, so an object built through the
     * three-argument constructor keeps the default false.
     */
    public void initialize(String n, int i, String v) {
        version = new SenaCameraCameraVersion(v);
        name = n;
        id = i;
        batteryLevel = 0;
        sd0Status = SD0_READY;
        wifiChannel = WIFI_CHANNEL_UNKNOWN;
    }
}
