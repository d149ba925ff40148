package com.cyteno.senacamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): the app launched in its host with a camera stand-in of the kind
 * given by -Dcamera=0|1|none in reach; prints the screen it reached and writes a picture of its
 * window to target/start-&lt;camera&gt;.png. Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String camera = System.getProperty("camera", "0");
        AppDriver app = AppDriver.launch(camera.equals("none") ? -1 : Integer.parseInt(camera), true);
        try {
            app.waitFor(() -> app.activity.mode == 1 && app.activity.statusProgressBar == 0, 30000);
            app.idle(1000);
            System.out.println("mode " + app.activity.mode + ", camera "
                    + (app.activity.statusWifi == 1 ? "connected" : "not connected"));
            System.out.println("screen: " + app.screen());

            View window = app.activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            String file = "target/start-" + camera + ".png";
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + file);
        } finally {
            app.close();
        }
    }
}
