// Stand-in for the Wi-Fi camera (a device that can't be had here), for tests and the start command.
package camerastub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

/**
 * The Ambarella kind: JSON commands on TCP 7878 and raw bytes on TCP 8787.
 * <p>Framing, as the app's reader needs it: each message is one compact JSON object in one
 * write, with nothing between or after objects. Requests arrive as JSON objects without
 * delimiters (possibly with raw line feeds inside strings) and are cut out by brace depth.
 * <p>One client at a time: a new connection on either port replaces the previous one.
 */
final class AmbaCamera {
    static final int COMMAND_PORT = 7878;
    static final int DATA_PORT = 8787;

    static final int RVAL_OK = 0;
    static final int RVAL_FAIL = -1;
    static final int RVAL_BAD_TOKEN = -4;
    static final int RVAL_BAD_PARAM = -13;
    static final int RVAL_NOT_RECORDING = -14;
    static final int RVAL_BUSY = -21;
    static final int RVAL_UNKNOWN_MSG = -23;
    static final int RVAL_NO_FILE = -26;
    static final int RVAL_CARD = -27;

    private static final int CHUNK = 16 * 1024;
    private static final int NOTIFY_GAP_MS = 30;

    private final CameraState state;
    private final Strings s;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ServerSocket commandServer;
    private final ServerSocket dataServer;
    private final List<Thread> threads = new ArrayList<Thread>();
    private final ExecutorService transfer;
    private final Random random = new Random();
    /** Bumped by a cancel; a transfer stops when it differs from the value it started with. */
    private final AtomicInteger cancelled = new AtomicInteger();
    private volatile boolean running = true;
    private volatile Socket command;
    private volatile Socket data;
    private volatile int token;

    AmbaCamera(CameraState state, InetAddress address) throws IOException {
        this.state = state;
        this.s = state.strings;
        commandServer = bind(address, COMMAND_PORT);
        try {
            dataServer = bind(address, DATA_PORT);
        } catch (IOException e) {
            commandServer.close();
            throw e;
        }
        transfer = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "camera-data-transfer");
                t.setDaemon(true);
                return t;
            }
        });
        thread("camera-7878", new Runnable() {
            public void run() {
                acceptCommands();
            }
        });
        thread("camera-8787", new Runnable() {
            public void run() {
                acceptData();
            }
        });
    }

    static ServerSocket bind(InetAddress address, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(address, port), 4);
        return ss;
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        synchronized (threads) {
            threads.add(t);
        }
        t.start();
    }

    void stop() {
        running = false;
        cancelled.incrementAndGet();
        close(commandServer);
        close(dataServer);
        close(command);
        close(data);
        transfer.shutdownNow();
        List<Thread> ts;
        synchronized (threads) {
            ts = new ArrayList<Thread>(threads);
        }
        for (Thread t : ts) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try {
            transfer.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    // ---- connections -------------------------------------------------------------------------

    private void acceptData() {
        while (running) {
            try {
                Socket sock = dataServer.accept();
                sock.setTcpNoDelay(true);
                Socket old = data;
                data = sock;
                close(old);
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void acceptCommands() {
        Thread reader = null;
        while (running) {
            final Socket sock;
            try {
                sock = commandServer.accept();
                sock.setTcpNoDelay(true);
            } catch (IOException e) {
                if (!running) {
                    break;
                }
                continue;
            }
            Socket old = command;
            command = sock;
            close(old);
            if (reader != null) {
                try {
                    reader.join(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            reader = new Thread(new Runnable() {
                public void run() {
                    serve(sock);
                }
            }, "camera-7878-client");
            reader.setDaemon(true);
            reader.start();
        }
        if (reader != null) {
            try {
                reader.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Reads requests, cutting out each top-level JSON object by brace depth. */
    private void serve(Socket sock) {
        StringBuilder buf = new StringBuilder();
        int depth = 0;
        boolean inString = false;
        boolean escape = false;
        try {
            Reader in = new InputStreamReader(sock.getInputStream(), Charset.forName("UTF-8"));
            char[] chunk = new char[8192];
            int n;
            while (running && (n = in.read(chunk)) > 0) {
                for (int i = 0; i < n; i++) {
                    char c = chunk[i];
                    if (depth == 0 && c != '{') {
                        continue;
                    }
                    buf.append(c);
                    if (inString) {
                        if (escape) {
                            escape = false;
                        } else if (c == '\\') {
                            escape = true;
                        } else if (c == '"') {
                            inString = false;
                        }
                    } else if (c == '"') {
                        inString = true;
                    } else if (c == '{') {
                        depth++;
                    } else if (c == '}' && --depth == 0) {
                        String text = buf.toString();
                        buf.setLength(0);
                        request(sock, text);
                    }
                }
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            close(sock);
        }
    }

    // ---- output ------------------------------------------------------------------------------

    private void send(Socket sock, JsonObject o) {
        if (sock == null) {
            return;
        }
        byte[] b = gson.toJson(o).getBytes(Charset.forName("UTF-8"));
        synchronized (this) {
            try {
                OutputStream out = sock.getOutputStream();
                out.write(b);
                out.flush();
            } catch (IOException e) {
                close(sock);
            }
        }
    }

    private JsonObject reply(int msgId, int rval) {
        JsonObject o = new JsonObject();
        o.addProperty("rval", rval);
        o.addProperty("msg_id", msgId);
        return o;
    }

    /** Sends a notification a moment after the reply before it, in its own write. */
    private void notification(Socket sock, String type, JsonElement param) {
        JsonObject o = new JsonObject();
        o.addProperty("msg_id", 7);
        o.addProperty("type", s.notification(type));
        if (param != null) {
            o.add("param", param);
        }
        try {
            Thread.sleep(NOTIFY_GAP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(sock, o);
    }

    /** A notification for the connected app, for tests (type as in ambarella_notification_*). */
    void notifyApp(String type, Object param) {
        notification(command, type, param == null ? null : gson.toJsonTree(param));
    }

    // ---- requests ----------------------------------------------------------------------------

    private void request(Socket sock, String text) {
        state.log(text);
        JsonObject req;
        try {
            JsonReader r = new JsonReader(new StringReader(text));
            r.setLenient(true);
            req = JsonParser.parseReader(r).getAsJsonObject();
        } catch (RuntimeException e) {
            send(sock, reply(0, RVAL_BAD_PARAM));
            return;
        }
        int msgId = num(req, "msg_id");
        if (msgId != 257 && (token == 0 || num(req, "token") != token)) {
            send(sock, reply(msgId, RVAL_BAD_TOKEN));
            return;
        }
        try {
            handle(sock, msgId, req);
        } catch (IOException e) {
            send(sock, reply(msgId, RVAL_FAIL));
        }
    }

    private void handle(Socket sock, int msgId, JsonObject req) throws IOException {
        String param = str(req, "param");
        String type = str(req, "type");
        JsonObject r = reply(msgId, RVAL_OK);
        switch (msgId) {
            case 257: { // start session
                int t;
                do {
                    t = 1 + random.nextInt(Integer.MAX_VALUE - 1);
                } while (t == token);
                token = t;
                r.addProperty("param", t);
                send(sock, r);
                return;
            }
            case 258: // stop session
                token = 0;
                send(sock, r);
                return;
            case 261: // client info
                state.clientInfo = param;
                r.addProperty("type", type);
                r.addProperty("param", param);
                send(sock, r);
                return;
            case 11: // device info
                r.addProperty("brand", state.brand);
                r.addProperty("model", s.get(state.model));
                r.addProperty("chip", "stand-in");
                r.addProperty("fw_ver", state.firmware);
                r.addProperty("api_ver", "1.0");
                r.addProperty("media_folder", CameraState.AMBA_DCIM);
                r.addProperty("event_folder", CameraState.AMBA_EVENT);
                r.addProperty("app_type", "recorder");
                r.addProperty("http", "off");
                r.addProperty("auth", "off");
                r.addProperty("wifi_channel", s.get("wifi_channel_" + state.wifiBand));
                send(sock, r);
                return;
            case 1: { // get setting
                String v = settingValue(type);
                if (v == null) {
                    r.addProperty("rval", RVAL_BAD_PARAM);
                } else {
                    r.addProperty("param", v);
                }
                r.addProperty("type", type);
                send(sock, r);
                return;
            }
            case 2: // set setting
                r.addProperty("rval", setSetting(type, param) ? RVAL_OK : RVAL_BAD_PARAM);
                r.addProperty("type", type);
                r.addProperty("param", param);
                send(sock, r);
                return;
            case 3: { // all current settings
                JsonArray a = new JsonArray();
                synchronized (state.settings) {
                    for (String key : state.settings.keySet()) {
                        JsonObject kv = new JsonObject();
                        kv.addProperty(key, settingValue(key));
                        a.add(kv);
                    }
                }
                r.add("param", a);
                send(sock, r);
                return;
            }
            case 9: { // one setting's options
                CameraState.Setting st = state.settings.get(param);
                if (st == null) {
                    r.addProperty("rval", RVAL_BAD_PARAM);
                } else {
                    r.addProperty("permission", st.readonly ? "readonly" : "settable");
                    r.add("options", gson.toJsonTree(st.options));
                }
                r.addProperty("param", param);
                send(sock, r);
                return;
            }
            case 13: // battery
                r.addProperty("type", powerType());
                r.addProperty("param", state.battery);
                send(sock, r);
                return;
            case 515: // record time
                if (state.recording) {
                    r.addProperty("param", state.recordSeconds());
                } else {
                    r.addProperty("rval", RVAL_NOT_RECORDING);
                }
                send(sock, r);
                return;
            case 268435456: // camera status
                r.add("param", cameraStatus());
                send(sock, r);
                return;
            case 268435458: // keep-alive
                send(sock, r);
                return;
            case 1539: // get Wi-Fi
                r.addProperty("param", s.get("ambarella_wifi_info_ap_ssid") + "=" + state.wifiSsid + "\n"
                        + s.get("ambarella_wifi_info_ap_passwd") + "=" + state.wifiPassword + "\n");
                send(sock, r);
                return;
            case 1538: // set Wi-Fi (applied by the restart)
                r.addProperty("rval", setWifi(param) ? RVAL_OK : RVAL_BAD_PARAM);
                send(sock, r);
                return;
            case 1537: // restart Wi-Fi
                synchronized (state) {
                    if (state.pendingSsid != null) {
                        state.wifiSsid = state.pendingSsid;
                        state.wifiPassword = state.pendingPassword;
                        state.pendingSsid = null;
                        state.pendingPassword = null;
                    }
                }
                send(sock, r);
                return;
            case 4: // format
                synchronized (state) {
                    if (CameraState.SD_NONE.equals(state.sd) || state.recording) {
                        r.addProperty("rval", state.recording ? RVAL_BUSY : RVAL_CARD);
                    } else {
                        state.format();
                    }
                }
                send(sock, r);
                return;
            case 260: // stop viewfinder
                state.viewfinder = false;
                send(sock, r);
                notification(sock, "vf_stop", null);
                return;
            case 259: // reset viewfinder
                state.viewfinder = true;
                send(sock, r);
                notification(sock, "vf_start", null);
                return;
            case 769: { // photo
                MediaFile f = state.takePhoto();
                if (f == null) {
                    send(sock, reply(msgId, RVAL_CARD));
                    return;
                }
                r.addProperty("param", f.path);
                send(sock, r);
                notification(sock, "photo_taken", new com.google.gson.JsonPrimitive(f.path));
                return;
            }
            case 513: // record start
                if (!state.startRecording()) {
                    send(sock, reply(msgId, state.recording ? RVAL_BUSY : RVAL_CARD));
                    return;
                }
                send(sock, r);
                notification(sock, "starting_video_record", null);
                return;
            case 514: { // record stop
                List<MediaFile> made = state.stopRecording();
                if (made == null) {
                    send(sock, reply(msgId, RVAL_NOT_RECORDING));
                    return;
                }
                send(sock, r);
                notification(sock, "video_record_complete", new com.google.gson.JsonPrimitive(made.get(0).path));
                return;
            }
            case 1282: // ls
                ls(sock, r, param);
                return;
            case 1026: { // media info
                MediaFile f = usableFile(param);
                if (f == null) {
                    send(sock, reply(msgId, RVAL_NO_FILE));
                    return;
                }
                r.addProperty("size", f.size());
                r.addProperty("date", f.date());
                r.addProperty("resolution", f.width + "x" + f.height);
                r.addProperty("duration", f.duration);
                r.addProperty("media_type", f.video ? "mp4" : "jpg");
                send(sock, r);
                return;
            }
            case 1025: { // thumbnail over the data channel
                MediaFile f = usableFile(param);
                if (f == null || data == null) {
                    send(sock, reply(msgId, f == null ? RVAL_NO_FILE : RVAL_FAIL));
                    return;
                }
                r.addProperty("type", type);
                r.addProperty("param", param);
                r.addProperty("size", f.thumb.length);
                r.addProperty("md5sum", f.thumbMd5);
                r.addProperty("thumb_file", f.path);
                send(sock, r);
                startTransfer(sock, f.thumb, 0, false);
                return;
            }
            case 1285: { // file over the data channel
                MediaFile f = usableFile(param);
                long offset = num(req, "offset");
                if (f == null || data == null || offset < 0 || offset > f.size()) {
                    send(sock, reply(msgId, f == null ? RVAL_NO_FILE : data == null ? RVAL_FAIL : RVAL_BAD_PARAM));
                    return;
                }
                r.addProperty("rem_size", f.size() - offset);
                r.addProperty("size", f.size());
                send(sock, r);
                startTransfer(sock, f.data, (int) offset, true);
                return;
            }
            case 1287: // cancel transfer
                cancelled.incrementAndGet();
                send(sock, r);
                return;
            case 1281: // delete
                synchronized (state) {
                    MediaFile f = usableFile(param);
                    r.addProperty("rval", f == null ? RVAL_NO_FILE : f.locked ? RVAL_FAIL
                            : state.delete(param) ? RVAL_OK : RVAL_NO_FILE);
                }
                send(sock, r);
                return;
            default:
                send(sock, reply(msgId, RVAL_UNKNOWN_MSG));
        }
    }

    private MediaFile usableFile(String path) {
        return path == null || !state.cardUsableForRead() ? null : state.find(path);
    }

    private String settingValue(String key) {
        if (key == null) {
            return null;
        }
        if (key.equals(s.setting("camera_clock"))) {
            return state.clockText();
        }
        return state.value(key);
    }

    private boolean setSetting(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        if (key.equals(s.setting("camera_clock"))) {
            return state.setClock("yyyy-MM-dd HH:mm:ss", value);
        }
        if (key.equals(s.setting("default_setting"))) {
            if (!state.settings.get(key).options.contains(value)) {
                return false;
            }
            if (value.equals(s.option("on"))) {
                state.resetSettings();
            }
            return true;
        }
        return state.set(key, value);
    }

    /** "ssidKey=ssid\npwKey=pw\n"; both keys needed, the password at least 8 characters. */
    private boolean setWifi(String param) {
        if (param == null) {
            return false;
        }
        String ssid = null;
        String pw = null;
        for (String line : param.split("\n")) {
            String[] kv = line.split("=", 2);
            if (kv.length != 2) {
                continue;
            }
            if (kv[0].equalsIgnoreCase(s.get("ambarella_wifi_info_ap_ssid"))) {
                ssid = kv[1];
            } else if (kv[0].equalsIgnoreCase(s.get("ambarella_wifi_info_ap_passwd"))) {
                pw = kv[1];
            }
        }
        if (ssid == null || ssid.isEmpty() || pw == null || pw.length() < 8) {
            return false;
        }
        synchronized (state) {
            state.pendingSsid = ssid;
            state.pendingPassword = pw;
        }
        return true;
    }

    private String powerType() {
        return state.externalPower ? s.get("ambarella_power_source_adapter") : "battery";
    }

    private JsonArray cameraStatus() {
        JsonArray a = new JsonArray();
        pair(a, s.status("status"), state.recording ? "record" : state.viewfinder ? "vf" : "idle");
        pair(a, s.status("card_status"), s.status("card_status_" + cardWord()));
        pair(a, s.status("card_battery_level"), String.valueOf(state.battery));
        pair(a, s.status("card_battery_type"), powerType());
        pair(a, s.status("card_check_piv"), state.pivSupported ? "support" : s.status("card_check_piv_not_support"));
        return a;
    }

    private String cardWord() {
        String sd = state.sd;
        if (CameraState.SD_OK.equals(sd)) {
            return "card_ok";
        } else if (CameraState.SD_NONE.equals(sd)) {
            return "no_card";
        } else if (CameraState.SD_FULL.equals(sd)) {
            return "card_full";
        } else if (CameraState.SD_PROTECTED.equals(sd)) {
            return "write_protected";
        } else if (CameraState.SD_UNFORMATTED.equals(sd)) {
            return "card_fragment";
        }
        return "card_error";
    }

    private static void pair(JsonArray a, String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        a.add(o);
    }

    /** Lists the folders and files right under a directory of the card. */
    private void ls(Socket sock, JsonObject r, String path) {
        if (path == null || !state.cardUsableForRead()) {
            r.addProperty("rval", path == null ? RVAL_BAD_PARAM : RVAL_CARD);
            send(sock, r);
            return;
        }
        String dir = path.endsWith("/") ? path : path + "/";
        boolean root = dir.equals(CameraState.AMBA_DCIM) || dir.equals(CameraState.AMBA_EVENT);
        Set<String> seen = new LinkedHashSet<String>();
        JsonArray listing = new JsonArray();
        for (MediaFile f : state.newestFirst()) {
            if (!f.path.startsWith(dir)) {
                continue;
            }
            String rest = f.path.substring(dir.length());
            int slash = rest.indexOf('/');
            String entry = slash < 0 ? rest : rest.substring(0, slash + 1);
            if (seen.add(entry)) {
                pair(listing, entry, slash < 0 ? f.size() + " bytes|" + f.date() : f.date());
            }
        }
        if (seen.isEmpty() && !root) {
            r.addProperty("rval", RVAL_NO_FILE);
        } else {
            r.add("listing", listing);
        }
        send(sock, r);
    }

    /** Streams bytes on the data channel; a file transfer ends with its notification. */
    private void startTransfer(final Socket sock, final byte[] bytes, final int offset,
            final boolean file) {
        final int generation = cancelled.get();
        final Socket out = data;
        transfer.execute(new Runnable() {
            public void run() {
                int sent = 0;
                boolean ok = true;
                try {
                    OutputStream os = out.getOutputStream();
                    for (int i = offset; i < bytes.length; i += CHUNK) {
                        if (cancelled.get() != generation) {
                            ok = false;
                            break;
                        }
                        int n = Math.min(CHUNK, bytes.length - i);
                        os.write(bytes, i, n);
                        os.flush();
                        sent += n;
                        int delay = state.transferChunkDelayMs;
                        if (delay > 0) {
                            Thread.sleep(delay);
                        }
                    }
                } catch (IOException e) {
                    ok = false;
                } catch (InterruptedException e) {
                    ok = false;
                }
                if (file && running) {
                    JsonArray p = new JsonArray();
                    JsonObject b = new JsonObject();
                    b.addProperty("bytes sent", String.valueOf(sent));
                    p.add(b);
                    notification(sock, ok ? "get_file_complete" : "get_file_fail", p);
                }
            }
        });
    }

    private static int num(JsonObject o, String key) {
        try {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
