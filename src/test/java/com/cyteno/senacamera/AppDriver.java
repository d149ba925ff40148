package com.cyteno.senacamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import camerastub.CameraStandIn;

/**
 * Starts the app as a phone would, with the phone's Wi-Fi gateway pointed at a camera stand-in on
 * loopback (or at an address where no camera answers), and runs its main looper while its threads
 * work. Used by the tests and by the start command.
 */
final class AppDriver {
    static final String[] CAMERA_ADDRESSES = {"127.0.0.2", "127.0.0.3"};
    static final String NO_CAMERA_ADDRESS = "127.0.0.4";

    final CameraStandIn camera;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private AppDriver(CameraStandIn camera, ActivityController<MainActivity> controller) {
        this.camera = camera;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Launches the app with a camera of the kind (0, 1, or -1 for none) in reach. */
    static AppDriver launch(int kind, boolean launchedBefore) throws Exception {
        resetAppStatics();
        CameraStandIn camera = kind < 0 ? null : CameraStandIn.start(kind, CAMERA_ADDRESSES[kind]);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getString(R.string.app_folder_name), Context.MODE_PRIVATE)
                .edit().putBoolean("KeyAppLaunched", launchedBefore).commit();
        byte[] gateway = InetAddress.getByName(kind < 0 ? NO_CAMERA_ADDRESS : CAMERA_ADDRESSES[kind]).getAddress();
        DhcpInfo dhcpInfo = new DhcpInfo();
        for (int i = 3; i >= 0; i--) {
            dhcpInfo.gateway = (dhcpInfo.gateway << 8) | (gateway[i] & 0xFF);
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        return new AppDriver(camera, Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Runs the main looper, its clock following real time, until the condition holds or the time
     * is up; returns the condition.
     */
    boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long last = System.currentTimeMillis();
        long end = last + timeoutMs;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Something a test does that may throw. */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Sends a type-0 camera's UDP push again every 300 ms until the condition holds: the app's
     * status listener starts on a thread of its own after connecting, and a push that comes
     * before it is lost, as on a phone.
     */
    boolean pushUntil(Step push, Callable<Boolean> condition, long timeoutMs) throws Exception {
        long[] next = {0};
        return waitFor(() -> {
            if (System.currentTimeMillis() >= next[0]) {
                push.run();
                next[0] = System.currentTimeMillis() + 300;
            }
            return condition.call();
        }, timeoutMs);
    }

    /** Runs the main looper for the time given. */
    void idle(long ms) throws Exception {
        waitFor(() -> false, ms);
    }

    /** The visible texts of the window, each in brackets, in layout order. */
    String screen() {
        return texts(activity.getWindow().getDecorView());
    }

    private static void appendTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    void close() {
        if (camera != null) {
            camera.stop();
        }
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app keeps its screens in static fields; the JVM outlives one test's activity, so each
     * launch starts from no screens, as a new process would.
     */
    private static void resetAppStatics() throws Exception {
        File[] classFiles = new File("target/classes/com/cyteno/senacamera").listFiles();
        for (File classFile : classFiles) {
            String name = classFile.getName();
            if (!name.startsWith("Fragment") || name.contains("$")) {
                continue;
            }
            Class<?> type = Class.forName("com.cyteno.senacamera." + name.replace(".class", ""));
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (Fragment.class.isAssignableFrom(field.getType()) || View.class.isAssignableFrom(field.getType()))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        FragmentDashboardNotConnected.cleanBgPolygon();
    }

    /** The visible texts of one view and its children, as screen() gives them for the window. */
    String texts(View view) {
        StringBuilder texts = new StringBuilder();
        appendTexts(view, texts);
        return texts.toString();
    }
}
