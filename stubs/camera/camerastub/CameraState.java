// Stand-in for the Wi-Fi camera (a device that can't be had here), for tests and the start command.
package camerastub;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Everything the camera knows. Every reply is computed from here. Tests may read and set the
 * public fields (inside synchronized (state) when other threads may be replying) and call
 * {@link #changed()} afterwards so that the camera reports the change where its protocol
 * pushes changes.
 */
public final class CameraState {
    /** Card states, mapped to each kind's own words when replying. */
    public static final String SD_OK = "OK";
    public static final String SD_NONE = "NONE";
    public static final String SD_FULL = "FULL";
    public static final String SD_ERROR = "ERROR";
    public static final String SD_PROTECTED = "PROTECTED";
    public static final String SD_UNFORMATTED = "UNFORMATTED";
    public static final String SD_FORMATTING = "FORMATTING";

    /** Ambarella card layout. */
    public static final String AMBA_DCIM = "/tmp/SD0/DCIM/";
    public static final String AMBA_EVENT = "/tmp/SD0/EVENT/";
    /** HTTP kind card root; thumbnails are served under /thumb/ with the same rest of path. */
    public static final String HTTP_ROOT = "/SD/";

    /** Media sizes. The video thumbnail frame stays within the 576x320 the app decodes into. */
    public static final int VIDEO_W = 512, VIDEO_H = 288;
    public static final int SUB_W = 256, SUB_H = 144;
    public static final int PHOTO_W = 640, PHOTO_H = 480;
    public static final int THUMB_W = 160, THUMB_H = 120;

    public static final class Setting {
        public volatile String value;
        public final String defaultValue;
        public final List<String> options;
        public volatile boolean readonly;

        public Setting(String value, List<String> options) {
            this.value = value;
            this.defaultValue = value;
            this.options = Collections.unmodifiableList(new ArrayList<String>(options));
        }
    }

    /** 0 = HTTP kind, 1 = Ambarella kind. */
    public final int kind;
    public final Strings strings;

    /** Model: a string-table name (kind 1 one of l0c_evo, r1_pro, kca_hx7c, camera_50c,
     *  hd_50c; kind 0 one of x1_pro_id, prism_tube_wifi_id, l0c_pro_id, momentum_inc_pro_id,
     *  proride_evo_cam_id or any other id text). */
    public volatile String model;
    /** Kind 1 device-info brand; the app only accepts a brand containing this word. */
    public volatile String brand = "sena";
    public volatile String firmware = "2.0.1";
    /** Camera clock = phone clock + offset. */
    public volatile long clockOffsetMs;
    public volatile boolean recording;
    /** Camera-clock ms when the running recording started. */
    public volatile long recordStartMs;
    public volatile int battery = 80;
    public volatile boolean externalPower;
    public volatile String sd = SD_OK;
    public volatile boolean formatted;
    public volatile String wifiSsid = "CameraStandIn";
    public volatile String wifiPassword = "12345678";
    /** Set by a Wi-Fi change request, applied by the restart / reactivate request. */
    public volatile String pendingSsid, pendingPassword;
    /** Kind 1: "24g" or "50g" (wifi_channel_* in the string table). */
    public volatile String wifiBand = "24g";
    public volatile boolean viewfinder = true;
    /** Kind 0: sensor mode in the status reply, preview type 0..4, camera side. */
    public volatile String sensorMode = "Videomode";
    public volatile int previewAv = 1;
    public volatile String cameraSide = "rear";
    public volatile int findCameraCount;
    /** Kind 1: whether photo-in-video is supported (camera status). */
    public volatile boolean pivSupported;
    /** Kind 1: the client info the app sent (its address). */
    public volatile String clientInfo;
    /** Delay after each 16 KiB chunk of a file sent (data channel or HTTP), so that a test can cancel midway. */
    public volatile int transferChunkDelayMs;

    public final Map<String, Setting> settings = Collections.synchronizedMap(new LinkedHashMap<String, Setting>());
    public final List<MediaFile> media = Collections.synchronizedList(new ArrayList<MediaFile>());
    /** Every request received, in order (HTTP path with query, or the JSON text). */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private int seed;
    private volatile Runnable listener;

    public CameraState(int kind, Strings strings) {
        this.kind = kind;
        this.strings = strings;
        this.model = kind == 1 ? "l0c_evo" : "l0c_pro_id";
        if (kind == 1) {
            ambaSettings();
        } else {
            httpSettings();
        }
    }

    // ---- settings tables -------------------------------------------------------------------

    private void ambaSettings() {
        Strings s = strings;
        settings.put(s.setting("camera_clock"), new Setting("", Collections.<String>emptyList()));
        amba("photo_mode", "photo_mode_single", "photo_mode_single", "photo_mode_burst");
        amba("video_mode", "video_mode_normal", "video_mode_normal", "video_mode_timelapse", "video_mode_loop_record");
        amba("video_resolution", "video_resolution_1920x1080_30P", "video_resolution_3840x2160_30P",
                "video_resolution_2560x1440_30P", "video_resolution_1920x1080_60P", "video_resolution_1920x1080_30P");
        settings.put(s.setting("timelapse_interval"), new Setting("5", Arrays.asList("1", "2", "5", "10", "30", "60")));
        settings.put(s.setting("loop_recording_interval"), new Setting("60s", Arrays.asList("60s", "180s", "300s")));
        amba("video_microphone_gain", "video_microphone_gain_medium", "video_microphone_gain_low",
                "video_microphone_gain_medium", "video_microphone_gain_high");
        amba("date_caption", "on", "on", "off");
        amba("spearker_sound_recording", "on", "on", "off");
        amba("auto_cam_sleep", "off", "on", "off");
        settings.put(s.setting("date_format"), new Setting("YYYY/MM/DD", Arrays.asList("YYYY/MM/DD", "MM/DD/YYYY", "DD/MM/YYYY")));
        amba("white_balance", "white_balance_auto", "white_balance_auto", "white_balance_sunny",
                "white_balance_cloudy", "white_balance_clear_blue_sky", "white_balance_incandescent");
        amba("digital_effect", "digital_effect_natural", "digital_effect_natural", "digital_effect_vivid", "digital_effect_bw");
        amba("sharpness_level", "video_microphone_gain_medium", "video_microphone_gain_low",
                "video_microphone_gain_medium", "video_microphone_gain_high");
        amba("default_setting", "off", "on", "off");
    }

    private void amba(String id, String value, String... options) {
        List<String> o = new ArrayList<String>();
        for (String x : options) {
            o.add(strings.option(x));
        }
        settings.put(strings.setting(id), new Setting(strings.option(value), o));
    }

    /** The HTTP kind's keys and values are the app's own literals (settings reply lines). */
    private void httpSettings() {
        http("VideoMode", "VIDEO", "VIDEO", "TIMELAPSE", "LOOP_RECORDING");
        http("VideoRes", "1080P30", "1080P30", "1080P60", "1440P30");
        http("VideoQuality", "FINE", "FINE", "NORMAL");
        http("VRTimelapseSec", "1SEC", "1SEC", "10SEC");
        http("MicGain", "MEDIUM", "LOW", "MEDIUM", "HIGH");
        http("DateCaption", "ON", "OFF", "ON");
        http("TimeFormat", "YMD", "MDY", "DMY", "YMD");
        http("SpkSndRecord", "ON", "OFF", "ON");
        http("PowerSaving", "OFF", "OFF", "ON");
        http("AWB", "AUTO", "AUTO", "SUNNY", "CLOUDY");
        http("ContrastLevel", "0", "-2", "-1", "0", "+1", "+2");
        http("SaturationLevel", "0", "-2", "-1", "0", "+1", "+2");
        http("SharpnessLevel", "MEDIUM", "LOW", "MEDIUM", "HIGH");
    }

    private void http(String key, String value, String... options) {
        settings.put(key, new Setting(value, Arrays.asList(options)));
    }

    public synchronized String value(String key) {
        Setting s = settings.get(key);
        return s == null ? null : s.value;
    }

    /** Stores a value if the key exists and the value is one of its options (any value for a key
     *  without options). Returns false otherwise. */
    public synchronized boolean set(String key, String value) {
        Setting s = settings.get(key);
        if (s == null || value == null || s.readonly || (!s.options.isEmpty() && !s.options.contains(value))) {
            return false;
        }
        s.value = value;
        return true;
    }

    public synchronized void resetSettings() {
        for (Setting s : settings.values()) {
            s.value = s.defaultValue;
        }
    }

    // ---- clock -------------------------------------------------------------------------------

    public long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    public void setClock(long cameraMs) {
        clockOffsetMs = cameraMs - System.currentTimeMillis();
    }

    public String clockText() {
        return format("yyyy-MM-dd HH:mm:ss", now());
    }

    /** Sets the clock from text in the given pattern; false if it does not parse. */
    public boolean setClock(String pattern, String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            setClock(f.parse(text).getTime());
            return true;
        } catch (ParseException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    public int recordSeconds() {
        return recording ? (int) Math.max(0, (now() - recordStartMs) / 1000) : 0;
    }

    // ---- card and media ----------------------------------------------------------------------

    /** A card that can take new files. */
    public boolean cardUsable() {
        return SD_OK.equals(sd);
    }

    /** A card whose files can be listed and read. */
    public boolean cardUsableForRead() {
        String s = sd;
        return SD_OK.equals(s) || SD_FULL.equals(s) || SD_PROTECTED.equals(s);
    }

    public synchronized boolean startRecording() {
        if (recording || !cardUsable()) {
            return false;
        }
        recording = true;
        recordStartMs = now();
        return true;
    }

    /** Stops and stores the new video; null when not recording. */
    public synchronized List<MediaFile> stopRecording() throws IOException {
        if (!recording) {
            return null;
        }
        recording = false;
        int secs = (int) Math.max(1, Math.round((now() - recordStartMs) / 1000.0));
        return addVideo(recordStartMs, secs);
    }

    /** A video of the given length started at the given camera time, filed by the video mode. */
    public synchronized List<MediaFile> addVideo(long time, int seconds) throws IOException {
        List<MediaFile> made = new ArrayList<MediaFile>();
        int s = ++seed;
        byte[] main = MediaMaker.mp4(VIDEO_W, VIDEO_H, seconds, s);
        if (kind == 1) {
            String mode = value(strings.setting("video_mode"));
            String letter = mode.equals(strings.option("video_mode_timelapse")) ? "T"
                    : mode.equals(strings.option("video_mode_loop_record")) ? "L" : "N";
            String dir = AMBA_DCIM + format("yyMMdd", time) + "001/";
            long t = time;
            while (find(dir + format("HHmmss", t) + letter + "A.MP4") != null) {
                t += 1000;
            }
            String base = dir + format("HHmmss", t) + letter;
            byte[] idr = MediaMaker.idr(SUB_W, SUB_H, s);
            made.add(new MediaFile(base + "A.MP4", true, main, idr, time, seconds, VIDEO_W, VIDEO_H));
            made.add(new MediaFile(base + "B.MP4", true, MediaMaker.mp4(SUB_W, SUB_H, seconds, s), idr, time,
                    seconds, SUB_W, SUB_H));
        } else {
            String mode = value("VideoMode");
            String dir = HTTP_ROOT + ("TIMELAPSE".equals(mode) ? "TIMELAPSE/" : "LOOP_RECORDING".equals(mode) ? "LOOP/" : "NORMAL/");
            String path = freeHttpName(dir, time, ".MP4");
            made.add(new MediaFile(path, true, main, MediaMaker.jpeg(THUMB_W, THUMB_W * VIDEO_H / VIDEO_W, s), time,
                    seconds, VIDEO_W, VIDEO_H));
        }
        media.addAll(made);
        return made;
    }

    /** Takes a photo now; null when the card cannot take it. */
    public synchronized MediaFile takePhoto() throws IOException {
        return cardUsable() ? addPhoto(now()) : null;
    }

    public synchronized MediaFile addPhoto(long time) throws IOException {
        int s = ++seed;
        String path;
        if (kind == 1) {
            String dir = AMBA_DCIM + format("yyMMdd", time) + "001/";
            String hms = format("HHmmss", time);
            int n = 1;
            while (n < 99 && find(dir + hms + String.format("%02d", n) + ".JPG") != null) {
                n++;
            }
            path = dir + hms + String.format("%02d", n) + ".JPG";
        } else {
            path = freeHttpName(HTTP_ROOT + "PHOTO/", time, ".JPG");
        }
        MediaFile f = new MediaFile(path, false, MediaMaker.jpeg(PHOTO_W, PHOTO_H, s),
                MediaMaker.jpeg(THUMB_W, THUMB_H, s), time, 0, PHOTO_W, PHOTO_H);
        media.add(f);
        return f;
    }

    private String freeHttpName(String dir, long time, String ext) {
        String base = dir + "FILE" + format("yyMMdd-HHmmss", time);
        String path = base + ext;
        for (int n = 1; find(path) != null; n++) {
            path = base + "-" + n + ext;
        }
        return path;
    }

    public synchronized MediaFile find(String path) {
        for (MediaFile f : media) {
            if (f.path.equals(path)) {
                return f;
            }
        }
        return null;
    }

    public synchronized boolean delete(String path) {
        MediaFile f = find(path);
        return f != null && media.remove(f);
    }

    public synchronized void format() {
        media.clear();
        formatted = true;
        sd = SD_OK;
    }

    /** Media newest first (ties by path), as a copy. */
    public synchronized List<MediaFile> newestFirst() {
        List<MediaFile> l = new ArrayList<MediaFile>(media);
        Collections.sort(l, new java.util.Comparator<MediaFile>() {
            public int compare(MediaFile a, MediaFile b) {
                int c = Long.compare(b.time, a.time);
                return c != 0 ? c : b.path.compareTo(a.path);
            }
        });
        return l;
    }

    /** The starting card: two videos and two photos over the last days. */
    synchronized void seed() throws IOException {
        long day = 24L * 3600 * 1000;
        long base = now() - now() % 1000;
        addVideo(base - 3 * day - 3600 * 1000, 12);
        addPhoto(base - 2 * day);
        addVideo(base - day - 7200 * 1000, 5);
        addPhoto(base - day);
    }

    // ---- change reporting ----------------------------------------------------------------------

    void setListener(Runnable r) {
        listener = r;
    }

    /** Tells the camera its state changed (it pushes a status where its protocol does). */
    public void changed() {
        Runnable r = listener;
        if (r != null) {
            r.run();
        }
    }

    void log(String request) {
        synchronized (requests) {
            if (requests.size() >= 5000) {
                requests.remove(0);
            }
            requests.add(request);
        }
    }
}
