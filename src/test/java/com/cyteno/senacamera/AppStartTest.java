/*
 * Robolectric tests drive the app through an AppDriver from launch. They step through the welcome
 * pager to the dashboard, connect to a simulated camera of kind 0 (HTTP) or kind 1 (Ambarella), or
 * reach no camera with kind -1. Each test launches its own driver into the shared field, and the
 * @After method closes it. Background connection work is awaited by polling activity state with
 * waitFor under a time limit, not by assuming when it ends.
 */
package com.cyteno.senacamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs: the start (intro, welcome pages, dashboard) and connecting to either camera kind. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Each test assigns this with its launch call, and close() uses it unchecked, so every test
     * must launch before any step that can fail.
     */
    private AppDriver app;

    @After
    public void close() {
        app.close();
    }

    @Test
    public void firstLaunchShowsTheWelcomePagesThenTheDashboard() throws Exception {
        app = AppDriver.launch(-1, false);
        app.idle(300);
        assertEquals(0, app.activity.mode);
        ViewPager pages = (ViewPager) app.activity.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // Three clicks of the same button, one for each of the three pages counted above, take the
        // pager past its last page to the dashboard. The 100 ms idle between clicks lets each page
        // change run.
        for (int page = 0; page < 3; page++) {
            app.activity.findViewById(R.id.bt_welcome).performClick();
            app.idle(100);
        }
        assertEquals(1, app.activity.mode);
        assertTrue(app.activity.appLaunched);
        assertTrue(MainActivity.screenHeight > 0);
    }

    @Test
    public void connectsToAnHttpCamera() throws Exception {
        app = AppDriver.launch(0, true);
        // The name check starts only after the dashboard reports Wi-Fi status 1, so its 5 s limit
        // covers just the screen update.
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusWifi == 1, 20000));
        assertTrue(app.waitFor(() -> app.screen().contains(app.activity.data.camera.name), 5000));
        // The camera's clock was set from the phone's on connecting.
        assertTrue(app.camera.state.requests.toString().contains("settime"));
    }

    @Test
    public void connectsToAnAmbarellaCamera() throws Exception {
        app = AppDriver.launch(1, true);
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusWifi == 1, 20000));
        assertTrue(app.waitFor(() -> app.screen().contains(app.activity.getString(R.string.l0c_evo)), 5000));
    }

    @Test
    public void withNoCameraInReachEndsOnTheNotConnectedDashboard() throws Exception {
        app = AppDriver.launch(-1, true);
        // With kind -1 nothing connects, so the wait is for the progress-bar status to drop to 0
        // rather than for a connection.
        assertTrue(app.waitFor(() -> app.activity.mode == 1 && app.activity.statusProgressBar == 0, 20000));
        assertEquals(0, app.activity.statusWifi);
        assertTrue(app.activity.findViewById(R.id.bt_dashboard_not_connected).isShown());
    }
}
