// Stand-in for the Wi-Fi camera (a device that can't be had here), for tests and the start command.
package camerastub;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The HTTP kind: GET http://address/cgi-bin/action?query as CameraCommand builds it, text replies
 * "0\nOK\n" + KEY=VALUE lines (or a numeric error code line), XML for info and the media list,
 * card files under /SD/ and their JPEG thumbnails under /thumb/. After the app has read the
 * camera status once, every change is pushed as one UDP datagram to 127.0.0.1:49142.
 */
final class HttpCamera implements HttpHandler {
    static final int HTTP_PORT = 80;
    static final int PUSH_PORT = 49142;

    static final String OK = "0\nOK\n";
    static final String ERR_BAD_REQUEST = "700\n";
    static final String ERR_NO_CARD = "716\n";
    static final String ERR_CARD = "718\n";
    static final String ERR_CARD_FULL = "719\n";
    static final String ERR_LOCKED = "723\n";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int CHUNK = 16 * 1024;

    private final CameraState state;
    private final HttpServer server;
    private final ExecutorService pool;
    private final DatagramSocket push;
    /** Set once the app has read the status, i.e. it has the camera and listens for pushes. */
    private volatile boolean appConnected;

    HttpCamera(CameraState state, InetAddress address) throws IOException {
        this.state = state;
        push = new DatagramSocket(new InetSocketAddress(address, 0));
        try {
            server = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 16);
        } catch (IOException e) {
            push.close();
            throw e;
        }
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "camera-http");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", this);
        server.start();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        push.close();
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            state.log(path + (query == null ? "" : "?" + query));
            String decoded = decode(path);
            if (decoded.startsWith("/cgi-bin/")) {
                Map<String, String> q = params(query);
                String reply = command(decoded.substring("/cgi-bin/".length()), q);
                if (reply == null) {
                    send(ex, 404, "text/plain", ERR_BAD_REQUEST.getBytes(UTF8), null);
                } else {
                    send(ex, 200, reply.startsWith("<") ? "text/xml" : "text/plain", reply.getBytes(UTF8), null);
                }
            } else if (decoded.startsWith(CameraState.HTTP_ROOT) || decoded.startsWith("/thumb/")) {
                boolean thumb = decoded.startsWith("/thumb/");
                String file = thumb ? CameraState.HTTP_ROOT + decoded.substring("/thumb/".length()) : decoded;
                MediaFile f = state.cardUsableForRead() ? state.find(file) : null;
                if (f == null) {
                    send(ex, 404, "text/plain", ERR_BAD_REQUEST.getBytes(UTF8), null);
                } else if (thumb) {
                    send(ex, 200, "image/jpeg", f.thumb, null);
                } else {
                    send(ex, 200, f.video ? "video/mp4" : "image/jpeg", f.data, ex.getRequestHeaders().getFirst("Range"),
                            state.transferChunkDelayMs);
                }
            } else {
                send(ex, 404, "text/plain", ERR_BAD_REQUEST.getBytes(UTF8), null);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String range) throws IOException {
        send(ex, status, type, body, range, 0);
    }

    /** Sends a body, or the part a "bytes=a-b" range asks for, pausing delayMs after each 16 KiB. */
    private static void send(HttpExchange ex, int status, String type, byte[] body, String range, int delayMs)
            throws IOException {
        int from = 0;
        int to = body.length - 1;
        if (range != null && range.startsWith("bytes=") && body.length > 0) {
            try {
                String[] r = range.substring(6).split("-", 2);
                if (!r[0].isEmpty()) {
                    from = Integer.parseInt(r[0].trim());
                    if (r.length > 1 && !r[1].trim().isEmpty()) {
                        to = Math.min(to, Integer.parseInt(r[1].trim()));
                    }
                } else if (r.length > 1) {
                    from = Math.max(0, body.length - Integer.parseInt(r[1].trim()));
                }
            } catch (NumberFormatException e) {
                from = 0;
                to = body.length - 1;
            }
            if (from > to || from >= body.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int length = body.length == 0 ? 0 : to - from + 1;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        OutputStream out = ex.getResponseBody();
        for (int i = from; i < from + length; i += CHUNK) {
            out.write(body, i, Math.min(CHUNK, from + length - i));
            if (delayMs > 0) {
                out.flush();
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        out.close();
    }

    // ---- commands ----------------------------------------------------------------------------

    /** The reply text for one action, or null for an unknown action. */
    private String command(String action, Map<String, String> q) throws IOException {
        CameraState st = state;
        String reply;
        boolean change = false;
        synchronized (st) {
            if ("wifiinfo".equals(action)) {
                reply = OK + "SSID=" + st.wifiSsid + "\n" + OK + "EncryptionKey=" + st.wifiPassword + "\n";
            } else if ("status".equals(action)) {
                reply = OK + "RecordStatus=" + (st.recording ? "Recording" : "Standby") + "\nSensorMode=" + st.sensorMode + "\n";
                appConnected = true;
            } else if ("recordtime".equals(action)) {
                reply = OK + "RecordTime=" + st.recordSeconds() + "\n";
            } else if ("camid".equals(action)) {
                reply = OK + "CamID=" + st.cameraSide + "\n";
            } else if ("gettime".equals(action)) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(st.now());
                reply = OK + "TimeYear=" + c.get(Calendar.YEAR) + "\nTimeMonth=" + (c.get(Calendar.MONTH) + 1)
                        + "\nTimeDay=" + c.get(Calendar.DAY_OF_MONTH) + "\nTimeHour=" + c.get(Calendar.HOUR_OF_DAY)
                        + "\nTimeMinute=" + c.get(Calendar.MINUTE) + "\nTimeSecond=" + c.get(Calendar.SECOND) + "\n";
            } else if ("previewtype".equals(action)) {
                reply = OK + "RtspAV=" + st.previewAv + "\n";
            } else if ("previewproperty".equals(action)) {
                reply = OK + "PreviewWidth=" + CameraState.VIDEO_W + "\nPreviewHeight=" + CameraState.VIDEO_H + "\n";
            } else if ("settings".equals(action)) {
                StringBuilder b = new StringBuilder(OK).append("SD0=").append(sd0()).append('\n');
                synchronized (st.settings) {
                    for (Map.Entry<String, CameraState.Setting> e : st.settings.entrySet()) {
                        b.append(e.getKey()).append('=').append(e.getValue().value).append('\n');
                    }
                }
                reply = b.toString();
            } else if ("info".equals(action)) {
                reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><camera><fwversion>" + xml(st.firmware)
                        + "</fwversion><modelname>" + xml(modelName()) + "</modelname><modelid>" + xml(modelId())
                        + "</modelid></camera>";
            } else if ("battery".equals(action)) {
                reply = OK + "BatteryLevel=" + (st.battery + (st.externalPower ? 200 : 0)) + "\n";
            } else if ("medialist".equals(action)) {
                reply = mediaList(intParam(q, "from", 0), intParam(q, "count", 16));
            } else if ("setwifi".equals(action)) {
                String ssid = q.get("ssid");
                String key = q.get("key");
                if (ssid == null || ssid.isEmpty() || key == null || key.length() < 8) {
                    reply = ERR_BAD_REQUEST;
                } else {
                    st.pendingSsid = ssid;
                    st.pendingPassword = key;
                    reply = OK;
                }
            } else if ("reactivatewifi".equals(action)) {
                if (st.pendingSsid != null) {
                    st.wifiSsid = st.pendingSsid;
                    st.wifiPassword = st.pendingPassword;
                    st.pendingSsid = null;
                    st.pendingPassword = null;
                }
                reply = OK;
            } else if ("record".equals(action)) {
                if (st.recording) {
                    st.stopRecording();
                    reply = OK;
                } else {
                    reply = cardError();
                    if (reply == null) {
                        st.startRecording();
                        reply = OK;
                    }
                }
                change = reply.equals(OK);
            } else if ("snapshot".equals(action)) {
                reply = cardError();
                if (reply == null) {
                    st.takePhoto();
                    reply = OK;
                    change = true;
                }
            } else if ("switchcamera".equals(action)) {
                String side = q.get("side");
                if ("front".equals(side) || "rear".equals(side)) {
                    st.cameraSide = side;
                    reply = OK;
                } else {
                    reply = ERR_BAD_REQUEST;
                }
            } else if ("settime".equals(action)) {
                String t = q.get("time");
                reply = t != null && st.setClock("yyyyMMddHHmmss", t) ? OK : ERR_BAD_REQUEST;
            } else if ("set".equals(action)) {
                change = st.set(q.get("item"), q.get("value"));
                reply = change ? OK : ERR_BAD_REQUEST;
            } else if ("format".equals(action)) {
                if (CameraState.SD_NONE.equals(st.sd)) {
                    reply = ERR_NO_CARD;
                } else if (st.recording) {
                    reply = ERR_CARD;
                } else {
                    st.format();
                    reply = OK;
                    change = true;
                }
            } else if ("deletefiles".equals(action)) {
                List<MediaFile> l = st.newestFirst();
                int i = intParam(q, "index", -1);
                reply = i < 0 || i >= l.size() ? ERR_BAD_REQUEST : delete(l.get(i).path);
                change = reply.equals(OK);
            } else if ("delete".equals(action)) {
                reply = delete(q.get("name"));
                change = reply.equals(OK);
            } else if ("playfile".equals(action)) {
                String name = q.get("name");
                reply = name != null && st.find(name) != null ? OK : ERR_BAD_REQUEST;
            } else if ("findcamera".equals(action)) {
                st.findCameraCount++;
                reply = OK;
            } else {
                reply = null;
            }
        }
        if (change) {
            pushStatus();
        }
        return reply;
    }

    /** The error line for a card that cannot take a new file, or null when it can. */
    private String cardError() {
        String sd = state.sd;
        if (CameraState.SD_NONE.equals(sd)) {
            return ERR_NO_CARD;
        } else if (CameraState.SD_FULL.equals(sd)) {
            return ERR_CARD_FULL;
        } else if (!CameraState.SD_OK.equals(sd)) {
            return ERR_CARD;
        }
        return null;
    }

    private String delete(String name) {
        if (!state.cardUsableForRead()) {
            return CameraState.SD_NONE.equals(state.sd) ? ERR_NO_CARD : ERR_CARD;
        }
        MediaFile f = name == null ? null : state.find(name);
        if (f == null) {
            return ERR_BAD_REQUEST;
        }
        if (f.locked || CameraState.SD_PROTECTED.equals(state.sd)) {
            return ERR_LOCKED;
        }
        state.delete(name);
        return OK;
    }

    /** One page of the media list, newest first: amount is the count in this page. */
    private String mediaList(int from, int count) {
        List<MediaFile> all = state.cardUsableForRead() ? state.newestFirst() : new java.util.ArrayList<MediaFile>();
        int start = Math.max(0, Math.min(from, all.size()));
        int end = Math.min(all.size(), start + Math.max(0, count));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><amount>")
                .append(end - start).append("</amount>");
        for (MediaFile f : all.subList(start, end)) {
            b.append("<file><name>").append(xml(f.path)).append("</name><format time=\"")
                    .append((float) f.duration).append("\">").append(f.video ? "mp4" : "jpeg")
                    .append("</format><size>").append(f.size()).append("</size><attr>")
                    .append(f.locked ? "RO" : "RW").append("</attr><time>").append(f.date())
                    .append("</time></file>");
        }
        return b.append("</list>").toString();
    }

    private String sd0() {
        String sd = state.sd;
        if (CameraState.SD_OK.equals(sd)) {
            return "READY";
        } else if (CameraState.SD_NONE.equals(sd)) {
            return "NONE";
        } else if (CameraState.SD_FULL.equals(sd)) {
            return "SDFULL";
        } else if (CameraState.SD_UNFORMATTED.equals(sd)) {
            return "FSNOTMATCH";
        } else if (CameraState.SD_FORMATTING.equals(sd)) {
            return "FORMATING";
        }
        return "ERROR";
    }

    /** The model id text: a string-table name when there is one, else the text itself. */
    private String modelId() {
        String m = state.model;
        return state.strings.has(m) ? state.strings.get(m) : m;
    }

    private String modelName() {
        String m = state.model;
        String base = m.endsWith("_id") ? m.substring(0, m.length() - 3) : m;
        return state.strings.has(base) ? state.strings.get(base) : "Camera " + modelId();
    }

    // ---- status push -------------------------------------------------------------------------

    /** Sends the current status to the app, once it has connected. */
    void pushStatus() {
        if (!appConnected) {
            return;
        }
        StringBuilder b = new StringBuilder();
        synchronized (state) {
            b.append("Recording=").append(state.recording ? "YES" : "NO").append('\n');
            b.append("Power=").append(state.battery + (state.externalPower ? 200 : 0)).append('\n');
            b.append("SD0=").append(sd0()).append('\n');
            synchronized (state.settings) {
                for (Map.Entry<String, CameraState.Setting> e : state.settings.entrySet()) {
                    String k = e.getKey().equals("VideoRes") ? "Videores" : e.getKey();
                    b.append(k).append('=').append(e.getValue().value).append('\n');
                }
            }
        }
        pushRaw(b.toString());
    }

    /** Sends KEY=VALUE lines (each ending in "\n") followed by their CHKSUM line. */
    void pushRaw(String lines) {
        int sum = 0;
        for (int i = 0; i < lines.length(); i++) {
            sum += lines.charAt(i);
        }
        byte[] b = (lines + "CHKSUM=" + sum).getBytes(UTF8);
        try {
            push.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), PUSH_PORT));
        } catch (IOException e) {
            // nobody listening: nothing to do
        }
    }

    boolean appConnected() {
        return appConnected;
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) {
            return m;
        }
        for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            m.put(decodeQuery(kv[0]), kv.length > 1 ? decodeQuery(kv[1]) : "");
        }
        return m;
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return Integer.parseInt(q.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String decodeQuery(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Path decoding keeps "+" as it is. */
    private static String decode(String path) {
        return decodeQuery(path.replace("+", "%2B"));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
