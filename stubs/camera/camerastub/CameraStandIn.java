// Stand-in for the Wi-Fi camera (a device that can't be had here), for tests and the start command.
package camerastub;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Plays one camera on one loopback address until stopped.
 * <ul>
 * <li>kind 0: HTTP on address:80 (CameraCommand's URLs), status pushes by UDP to 127.0.0.1:49142;</li>
 * <li>kind 1: Ambarella JSON commands on address:7878 and the raw data channel on address:8787.</li>
 * </ul>
 * Give each kind its own address (e.g. 127.0.0.1 and 127.0.0.2): where the Ambarella kind is
 * tried no HTTP server may answer. Protocol words come from the app's strings.xml (see
 * {@link Strings}).
 * <p>From the command line: {@code java camerastub.CameraStandIn <kind 0|1> <address>}.
 */
public final class CameraStandIn {
    public final int kind;
    public final String address;
    public final CameraState state;

    private final HttpCamera http;
    private final AmbaCamera amba;
    private volatile boolean stopped;

    private CameraStandIn(int kind, String address, CameraState state) throws IOException {
        this.kind = kind;
        this.address = address;
        this.state = state;
        InetAddress at = InetAddress.getByName(address);
        if (kind == 0) {
            http = new HttpCamera(state, at);
            amba = null;
            state.setListener(new Runnable() {
                public void run() {
                    http.pushStatus();
                }
            });
        } else {
            amba = new AmbaCamera(state, at);
            http = null;
        }
    }

    /** Starts a camera of the kind (0 HTTP, 1 Ambarella) on the address, with its starting card. */
    public static CameraStandIn start(int kind, String address) throws IOException {
        return start(kind, address, Strings.load());
    }

    public static CameraStandIn start(int kind, String address, Strings strings) throws IOException {
        if (kind != 0 && kind != 1) {
            throw new IllegalArgumentException("kind must be 0 or 1");
        }
        CameraState state = new CameraState(kind, strings);
        state.seed();
        return new CameraStandIn(kind, address, state);
    }

    /** Closes every socket and ends every thread, so that another camera can start at once. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        state.setListener(null);
        if (http != null) {
            http.stop();
        }
        if (amba != null) {
            amba.stop();
        }
    }

    /** Kind 1: sends a notification to the connected app; type is the part after
     *  ambarella_notification_ (e.g. "card_removed"), param any JSON-able value or null. */
    public void notifyApp(String type, Object param) {
        if (amba == null) {
            throw new IllegalStateException("notifications belong to kind 1");
        }
        amba.notifyApp(type, param);
    }

    /** Kind 0: pushes the current status now (once the app has connected). */
    public void pushStatus() {
        if (http == null) {
            throw new IllegalStateException("status pushes belong to kind 0");
        }
        http.pushStatus();
    }

    /** Kind 0: pushes one KEY=VALUE line, e.g. ("PowerOff", "YES") or ("WIFI", "OFF"). */
    public void pushEvent(String key, String value) {
        if (http == null) {
            throw new IllegalStateException("status pushes belong to kind 0");
        }
        http.pushRaw(key + "=" + value + "\n");
    }

    /** Kind 0: whether the app has read the status, after which changes are pushed. */
    public boolean appConnected() {
        return http != null && http.appConnected();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !(args[0].equals("0") || args[0].equals("1"))) {
            System.err.println("usage: java camerastub.CameraStandIn <kind 0|1> <loopback address>");
            System.exit(2);
        }
        final CameraStandIn camera = start(Integer.parseInt(args[0]), args[1]);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                camera.stop();
            }
        }));
        System.out.println("camera kind " + camera.kind + " on " + camera.address);
        while (true) {
            Thread.sleep(60000L);
        }
    }
}
