/*
 * Shows a camera's live video stream in a player view, with two copies of a control menu on top: a
 * horizontal one shown in portrait and a vertical one shown in landscape. The menus start and stop
 * recording, take photos, change video mode and resolution, and open other screens. On resume the
 * fragment picks a stream URL for the camera type and shows a progress bar; finishResume then
 * redraws the menus and calls play, which creates the player after a short delay if the camera is
 * in preview mode. Camera changes arrive through applyCameraChange and player events through
 * cameraStatusHandler, and most paths end in updateFragment, which redraws every icon from
 * MainActivity's shared data. When MainActivity's livePreviewbluetoothAdjust flag is set, resume
 * drops connected Bluetooth headset and A2DP devices, and onPause reconnects them.
 */
package com.cyteno.senacamera;

import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyteno.senacamera.comm.AsyncTaskRequest;
import com.cyteno.senacamera.comm.CameraSniffer;
import com.cyteno.senacamera.comm.CameraCommand;
import com.cyteno.senacamera.data.SenaCameraCamera;
import com.cyteno.senacamera.data.SenaCameraData;
import com.cyteno.senacamera.data.SenaCameraSetting;
import com.cyteno.senacamera.data.SenaCameraSettingReferenceValue;
import com.cyteno.senacamera.ui.VideoViewer;

import java.lang.reflect.Method;
import java.util.Iterator;

public class FragmentLivePreview extends Fragment {

    /**
     * Holds the one instance that newInstance hands out. Because the field is static, the fragment
     * object outlives its views, which is why onDestroyView clears every view field.
     */
    private static FragmentLivePreview fragment = null;

    /**
     * Returns the same instance on every call once it exists. Fields such as menuOn, playing and
     * livePreviewUrl therefore carry over between visits to the screen rather than starting fresh.
     */
    public static FragmentLivePreview newInstance() {
        if (fragment != null) return fragment;

        fragment = new FragmentLivePreview();
        return fragment;
    }

    /**
     * Whether the overlay menu is shown. onCreateView and resume set it to true, onPause clears it
     * and toggleMenu flips it; doVideoMode, doSet and the video-mode stepping methods do nothing
     * while it is false.
     */
    public boolean menuOn;
    /**
     * Set only by finishResume and cleared by resume. onPause stops the player and drops
     * keep-screen-on only when it is true, so a pause that comes before finishResume has run
     * leaves the player untouched.
     */
    public boolean resumed;
    public int currentViewIndex;
    /**
     * True between createPlayer and releasePlayer. Every path that starts or releases the player
     * checks it first, so a player is created once per stop and released at most once.
     */
    private boolean playing;
    /**
     * Request to restart the stream, set by endReached() and acted on by handleVout; play resets
     * it to false whenever it creates a new player.
     */
    private boolean endReached;
    /**
     * View references filled in by onCreateView and cleared by onDestroyView. Each control exists
     * twice, once in the horizontal menu and once in the Vertical-suffixed menu, and
     * updateFragment keeps each pair in step.
     */
    private RelativeLayout rlLivePreview = null;
    private FrameLayout flPlayer = null;
    private VideoViewer vvPlayer = null;
    private TextView tvNoView = null;
    private LinearLayout llMenu = null;
    private LinearLayout llMenuStatusMargin = null;
    private LinearLayout llMenuStatus = null;
    private LinearLayout llBack = null;
    private TextView tvTimeRecording = null;
    private TextView tvVideoResolution = null;
    private TextView tvBatteryReplacement = null;
    private ImageView ivBattery = null;
    private TextView tvWifiChannelReplacement = null;
    private ImageView ivWifiChannel = null;
    private ImageView ivSd0Error = null;
    private ImageView ivRecord = null;
    private ImageView ivMedia = null;
    private ImageView ivPhoto = null;
    private ImageView ivSet = null;
    private ImageView ivVideoMode = null;
    private LinearLayout llMenuVertical = null;
    private ImageView ivBackVertical = null;
    private TextView tvTimeRecordingVertical = null;
    private TextView tvVideoResolutionVertical = null;
    private TextView tvBatteryVerticalReplacement = null;
    private TextView tvBatteryVerticalMargin = null;
    private ImageView ivBatteryVertical = null;
    private TextView tvWifiChannelVerticalReplacement = null;
    private TextView tvWifiChannelVerticalMargin = null;
    private ImageView ivWifiChannelVertical = null;
    private ImageView ivSd0ErrorVertical = null;
    private ImageView ivRecordVertical = null;
    private ImageView ivMediaVertical = null;
    private ImageView ivPhotoVertical = null;
    private ImageView ivSetVertical = null;
    private ImageView ivVideoModeVertical = null;

    /**
     * Size cap used by getRoundedCornerBitmap: a source whose short side is larger is scaled so
     * that its long side becomes 160 pixels.
     */
    public final static int BITMAP_WIDTH = 160;
    public final static int BITMAP_HEIGHT = 160;

    public static final String DEFAULT_MJPEG_PULL_URL = "/cgi-bin/staticMJPEG";
    public static final String DEFAULT_MJPEG_PUSH_URL = "/cgi-bin/liveMJPEG";
    public static final String DEFAULT_RTSP_H264_URL = "/liveRTSP/v1";
    public static final String DEFAULT_RTSP_MJPEG_AAC_URL = "/liveRTSP/av1";
    public static final String DEFAULT_RTSP_H264_AAC_URL = "/liveRTSP/av2";
    public static final String DEFAULT_RTSP_H264_PCM_URL = "/liveRTSP/av4";

    /**
     * Milliseconds that playLiveStream waits before play's runnable tries to create the player.
     */
    public static final int CONNECTION_DELAY = 200;
    /**
     * Extra milliseconds for which play keeps the progress bar up on a NOVA camera, instead of
     * hiding it at once through MainActivity's message.
     */
    public static final int NOVA_DELAYED = 1500;

    /**
     * Stream address passed to createPlayer. resume sets it to the gateway value for AIT cameras
     * and to an rtsp URL on the camera IP ending in "/live" for Ambarella; other camera types keep
     * whatever value it held before.
     */
    public String livePreviewUrl;

    /**
     * Formats a duration in milliseconds as HH:MM:SS. With a positive frame rate and time-lapse
     * interval, uptime is divided by fps*1000*interval: 120000 ms at 30 fps with an interval of 2
     * gives 120000/60000 = 2 seconds, so "00:00:02". Otherwise it divides by 1000, so 3725000 ms
     * is 3725 s and "01:02:05". Hours are not wrapped, so a value above 99 hours just widens the
     * first field.
     */
    public static String getStringUptime(final long uptime, int videoResolutionFPS, int timelapseInterval) {
        final long seconds;

        if (videoResolutionFPS > 0 && timelapseInterval > 0) {
            seconds = uptime/(videoResolutionFPS * 1000 * timelapseInterval);
        } else {
            seconds = uptime/1000;
        }

        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / (60 * 60);
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Builds a new bitmap of the same size in which each pixel's gray level is a weighted sum of
     * its red, green and blue channels, with alpha kept. Pure red (255,0,0) becomes gray 76. The
     * result uses ARGB_4444, so each channel keeps only 4 bits. Pixels are read and written one at
     * a time, so the cost grows with width times height.
     */
    public static Bitmap getGrayScaledBitmap(final Bitmap orgBitmap) {
        final int width = orgBitmap.getWidth();
        final int height = orgBitmap.getHeight();

        final Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

        for (int i = 0; i < width; i++){
            for (int j = 0; j < height; j++) {
                final int pixel = orgBitmap.getPixel(i, j);
                final int a = Color.alpha(pixel);
                final int r = Color.red(pixel);
                final int g = Color.green(pixel);
                final int b = Color.blue(pixel);
                // The cast truncates, and the three weights sum to 0.9999, so white (255,255,255)
                // gives 254.97 and ends up as 254, not 255.
                final int gray = (int) (0.2989 * r + 0.5870 * g + 0.1140 * b);
                grayBitmap.setPixel(i, j, Color.argb(a, gray, gray, gray));
            }
        }

        return grayBitmap;
    }

    /**
     * Cuts x pixels from both the left and the right, and y pixels from both the top and the
     * bottom. A 100x80 bitmap with x=10 and y=5 yields the 80x70 region starting at (10,5). x must
     * be under half the width and y under half the height; otherwise the size is zero or less,
     * which Bitmap.createBitmap rejects.
     */
    public static Bitmap cropBitmapIn(final Bitmap orgBitmap, int x, int y) {
        final int width = orgBitmap.getWidth();
        final int height = orgBitmap.getHeight();
        return Bitmap.createBitmap(orgBitmap, x, y,
                width - x * 2, height - y * 2);
    }

    /**
     * Returns the largest centered square. A 100x60 bitmap gives x=20, y=0 and a 60x60 square, and
     * a 60x100 bitmap gives x=0, y=20. When the difference between the sides is odd, the offset
     * rounds down, so the spare pixel ends up on the right or at the bottom.
     */
    public static Bitmap cropBitmap(final Bitmap orgBitmap) {
        final int orgWidth = orgBitmap.getWidth();
        final int orgHeight = orgBitmap.getHeight();
        final int x;
        final int y;
        final int cropWidth;

        if (orgWidth < orgHeight) {
            x = 0;
            y = (orgHeight - orgWidth)/2;
            cropWidth = orgWidth;
        } else {
            x = (orgWidth - orgHeight)/2;
            y = 0;
            cropWidth = orgHeight;
        }

        return Bitmap.createBitmap(orgBitmap, x, y, cropWidth, cropWidth);
    }

    /**
     * Draws the bitmap scaled so that its long side equals imageLongSide, on a square of that size
     * filled with color. On the short axis, 18/64 of the free space lies before the image, which
     * places it above or left of center. Example: 200x100 with imageLongSide 160 scales to 160x80,
     * and y = (160-80)*18/64 = 22, leaving 22 rows of fill above the image and 58 below it.
     */
    public static Bitmap getTopFilledBitmap(final Bitmap orgBitmap, final int imageLongSide, final int color) {
        final int orgWidth = orgBitmap.getWidth();
        final int orgHeight = orgBitmap.getHeight();
        final int x;
        final int y;
        final float scaledWidth;
        final float scaledHeight;

        // Landscape and square sources fill the width. Portrait sources fill the height, and the
        // 18/64 offset is applied to x instead.
        if (orgWidth >= orgHeight) {
            scaledWidth = imageLongSide;
            scaledHeight = ((float) orgHeight)/orgWidth*scaledWidth;
            x = 0;
            y = (imageLongSide - (int)scaledHeight)*18/64;

        } else {
            scaledHeight = imageLongSide;
            scaledWidth = ((float) orgWidth)/orgHeight*scaledHeight;
            x = (imageLongSide - (int)scaledWidth)*18/64;
            y = 0;
        }


        final Bitmap shapedBitmap = Bitmap.createBitmap(imageLongSide, imageLongSide, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(shapedBitmap);
        final Paint paint = new Paint();
        // The whole source is mapped into canvasRect, so one draw call both scales and positions
        // the image.
        final Rect bitmapRect = new Rect(0, 0, orgBitmap.getWidth(), orgBitmap.getHeight());
        final Rect canvasRect = new Rect(x, y, x + (int)scaledWidth, y + (int)scaledHeight);

        paint.setAntiAlias(true);
        canvas.drawColor(color);
        canvas.drawBitmap(orgBitmap, bitmapRect, canvasRect, paint);
        return shapedBitmap;
    }

    /**
     * Produces a square bitmap with a rounded outline. The center square of the source, scaled
     * down first if needed, is drawn with a 2-pixel margin, and a 5-pixel strokeColor outline is
     * traced around the full square. Example: 400x300 scales to 160x120. The square side is 120
     * and the output is 122x122. The region (20,0)-(140,120) is drawn into (2,2)-(120,120), and
     * with portion 4 the corner radius is (120+10)/4 = 32.5.
     */
    public static Bitmap getRoundedCornerBitmap(final Bitmap orgBitmap, final float portion, final int strokeColor) {
        final Bitmap bitmap_temp;
        int bitmap_short = Math.min(orgBitmap.getWidth(), orgBitmap.getHeight());
        float scaledWidth = orgBitmap.getWidth();
        float scaledHeight = orgBitmap.getHeight();

        // Sources whose short side is 160 or less are used as they are and never scaled up, so the
        // output can be smaller than 162 pixels.
        if (bitmap_short > BITMAP_WIDTH) {
            if (scaledWidth >= scaledHeight) {
                scaledHeight = scaledHeight/scaledWidth*BITMAP_HEIGHT;
                scaledWidth = BITMAP_WIDTH;
            } else {
                scaledWidth = scaledWidth/scaledHeight*BITMAP_WIDTH;
                scaledHeight = BITMAP_HEIGHT;
            }

            // With filtering off, scaling samples the nearest pixel. The int casts round the new
            // size down: 300x400 becomes 120x160, and 333x500 gives 106.56, which becomes 106x160.
            bitmap_temp = Bitmap.createScaledBitmap(orgBitmap, (int) scaledWidth, (int) scaledHeight, false);
        } else {
            bitmap_temp = orgBitmap;
        }

        int bitmap_edged = Math.min(bitmap_temp.getWidth(), bitmap_temp.getHeight());
        Bitmap shapedBitmap = Bitmap.createBitmap(bitmap_edged + 2, bitmap_edged + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shapedBitmap);

        final Paint paint = new Paint();
        // A centered square of side bitmap_edged is taken from the possibly scaled bitmap, using
        // the same centering rule as cropBitmap.
        final Rect bitmapRect = new Rect((bitmap_temp.getWidth() - bitmap_edged)/2,
                (bitmap_temp.getHeight() - bitmap_edged)/2,
                ((bitmap_temp.getWidth() - bitmap_edged)/2 + bitmap_edged),
                ((bitmap_temp.getHeight() - bitmap_edged)/2 + bitmap_edged));
        final Rect canvasRect = new Rect(0, 0, bitmap_edged + 2, bitmap_edged + 2);
        final Rect canvasRect_modi = new Rect(2, 2, bitmap_edged, bitmap_edged);
        final RectF rectF = new RectF(canvasRect);
        final float radius = ((float) Math.min(bitmap_temp.getWidth(), bitmap_temp.getHeight()) + 10)/portion;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(bitmap_temp, bitmapRect, canvasRect_modi, paint);

        paint.setColor(strokeColor);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        // rectF spans the full bitmap, and Paint centers a stroke on its outline, so half of the
        // 5-pixel stroke falls outside the bitmap and is clipped. About 2.5 pixels show, covering
        // the 2-pixel margin and the edge of the image.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return shapedBitmap;
    }

    /**
     * Proxies, devices and reflected connect/disconnect methods that mProfileListener records when
     * it drops devices, so that onPause can reconnect the same devices through the same proxies.
     * resume resets the proxies, devices and connect methods before each visit.
     */
    BluetoothHeadset bluetoothHeadset;
    BluetoothDevice bluetoothDeviceHeadset;
    BluetoothA2dp bluetoothA2dp;
    BluetoothDevice bluetoothDeviceA2dp;
    Method connectHeadset;
    Method disconnectHeadset;
    Method connectA2dp;
    Method disconnectA2dp;
    /**
     * resume sets both flags to true, then sets a flag to false for each profile whose proxy it
     * requests. The listener sets the flag back to true once it finds a connected device of that
     * profile, just before disconnecting it.
     */
    boolean bluetoothA2dpDone;
    boolean bluetoothHeadsetDone;
    /**
     * Adapter state at resume time, read only when livePreviewbluetoothAdjust is set. onPause
     * reconnects only if both this flag and the adapter's current state are on.
     */
    boolean bluetoothEnabled;
    boolean bluetoothHeadsetEnabled;
    boolean bluetoothA2dpEnabled;
    /**
     * Set by updateFragment when the current video mode maps to loop recording. doRecord lets a
     * request through on a full SD card only while this is true.
     */
    boolean loopRecording;


    /**
     * Codes that buildMessage stores under the "msg" key of the message bundle. They are separate
     * from the player event codes VideoViewer sends in arg1, and one message can carry either
     * kind.
     */
    private static final int MSG_VIDEO_RECORD = 0x01;
    private static final int MSG_VIDEO_STOP = 0x02;
    private static final int MSG_MODE_CHANGE = 0x03;
    private static final int MSG_MODE_WRONG = 0x04;

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay even though newInstance is the usual way in.
     */
    public FragmentLivePreview() {
    }

    /**
     * Marks that the stream should be restarted; handleVout acts on the mark.
     */
    private void endReached() {
        endReached = true;
    }

    /**
     * Hides the progress bar while the preview is still the screen; once another screen has been
     * chosen, that screen's own progress bar is left up until its reading is done. The player is
     * released only while playing, so a second call only hides the bar.
     */
    private void stop() {
        MainActivity main = ((MainActivity) getActivity());

        if (main != null && main.mode == MainActivity.MODE_LIVE_PREVIEW) {
            main.sendMessageOfHideProgressBar();
        }

        if (playing) {
            playing = false;
            vvPlayer.releasePlayer();
        }
    }

    /**
     * Shows the progress bar at once, then after delay ms reads the activity again, since the
     * fragment may have been detached in the meantime. It creates the player only if none is
     * playing and MainActivity reports preview mode. On every path that still has an activity the
     * bar is then hidden, whether or not a player was created: on NOVA after NOVA_DELAYED more
     * milliseconds, on other types at once by message. The no-argument Handler binds to the
     * calling thread's looper, so the caller's thread must have one.
     */
    public void play(int delay) {
        MainActivity main = ((MainActivity) getActivity());
        Resources resources;

        // Without an activity nothing is scheduled, so no progress bar is left showing.
        if (main == null) return;

        resources = getResources();
        main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, resources.getString(R.string.progress_bar_description_connecting_camera));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                final MainActivity main = ((MainActivity) FragmentLivePreview.this.getActivity());

                if (main != null) {
                    final SenaCameraData cameraData = main.data;

                    if (!playing) {
                        if (main.isCameraInPreviewMode()) {
                            // playing is set before createPlayer, so a second runnable that lands
                            // later sees it and does not create a second player.
                            playing = true;
                            vvPlayer.createPlayer(livePreviewUrl, true, 600, 0);
                            endReached = false;
                        }
                    }

                    if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_NOVA) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                main.hideProgressBar();
                            }
                        }, NOVA_DELAYED);
                    } else {
                        main.sendMessageOfHideProgressBar();
                    }
                }
            }
        }, delay);
    }

    /**
     * Same as play with the fixed CONNECTION_DELAY of 200 ms; every restart path in this class
     * goes through here.
     */
    public void playLiveStream() {
        play(CONNECTION_DELAY);
    }

    private void encounteredError() {
        MainActivity main = ((MainActivity) getActivity());
        SenaCameraData cameraData = main.data;

        if (!main.isCameraInPreviewMode()) {
            return;
        }

        Toast.makeText(main, main.getResources().getString(R.string.progress_bar_description_network_disconnected),
                Toast.LENGTH_SHORT).show();

        if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_network_disconnected));
            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType(AsyncTaskRequest.REQUEST_TYPE_CAMERA_STATUS);
            request.execute();
        } else if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            main.ambaGetRecordTime();
        } else {
            main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_network_disconnected));
        }
    }

    /**
     * Restarts the stream only when endReached is set. stop releases the current player and clears
     * playing, which play's runnable needs, since it skips creation while playing is true.
     * playLiveStream then schedules the new player.
     */
    private void handleVout() {
        if (endReached) {
            stop();
            playLiveStream();
        }
    }

    /**
     * Receives both the fragment's own mode messages and VideoViewer events, the latter registered
     * through setHandler in onCreateView. A player event without a bundle still passes through the
     * switch: getData creates an empty Bundle, and getInt returns 0 for the missing key, which
     * matches no case. Mode messages come from obtainMessage with arg1 left at 0, and they also
     * pass through the arg1 checks below. The handler is created with the fragment, so it runs on
     * that thread's looper.
     */
    public Handler cameraStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int msgCode = data.getInt("msg");
            String text;

            switch(msgCode){
                // Recording start and recording stop both just refresh the menus.
                case MSG_VIDEO_RECORD:
                    updateFragment();
                    break;
                case MSG_VIDEO_STOP:
                    updateFragment();
                    break;
                case MSG_MODE_CHANGE:
                case MSG_MODE_WRONG:

                    if (msgCode == MSG_MODE_WRONG) {
                        text = "Camera is not at Video mode, please exit live view";
                    } else {
                        text = "Camera mode was changed, please exit live view";
                    }
                    // The dialog is built on getActivity(), so the fragment must still be attached
                    // when this message is handled. Its only button just dismisses it and does not
                    // leave the screen.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle("Mode Error!");
                    dialog.setMessage(text);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                default:
                    break;
            }

            int errorCode = msg.arg1;

            // 1001: player error, 1002: surface size changed
            if (errorCode == VideoViewer.EVENT_STOPPED) {
                // A stopped event releases the player once, guarded by playing, and does not
                // schedule a restart.
                if (playing) {
                    playing = false;
                    vvPlayer.releasePlayer();
                }
            } else if (errorCode == VideoViewer.EVENT_LAYOUT_CHANGED) {
                // A layout change resizes the player's frame to the viewer's layoutW and layoutH
                // values, then invalidates the frame so it is redrawn at the new size.
                ViewGroup.LayoutParams layout = flPlayer.getLayoutParams();

                layout.width = vvPlayer.layoutW;
                layout.height = vvPlayer.layoutH;

                flPlayer.setLayoutParams(layout);
                flPlayer.invalidate();
            }


            // The base Handler's handleMessage does nothing, so this call has no further effect.
            super.handleMessage(msg);
        }
    };

    /**
     * Wraps a mode code in a bundle under "msg", the key the handler reads. Sending the message
     * through cameraStatusHandler runs the dialog on the handler's thread rather than on the
     * caller's.
     */
    private Message buildMessage(int id) {
        Message msg = cameraStatusHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("msg", id);
        msg.setData(bundle);
        return msg;
    }

    private final int maxDistanceNoSwipe = 50;

    /**
     * Swipe distance thresholds that onCreate sets to a third of the screen width. Both use the
     * width, so a 1080-pixel-wide screen gives 360 for each.
     */
    public int minDistanceHorizontal;
    public int minDistanceVertical;

    /**
     * Forces a stream restart by setting the end mark and acting on it at once, so handleVout
     * always restarts the stream here.
     */
    public void restartVideoViewer() {
        endReached();
        handleVout();
    }

    /**
     * Turns a change reported with a CameraSniffer code into screen updates. A UI-mode change
     * restarts the stream for "Videomode" and, for "NotVideomode", stops it and shows the mode
     * dialog; any other sensorMode, or null, does nothing. Settings, battery and SD changes redraw
     * the menus, and recording-time changes update only the time labels. View-finder start and
     * stop create or release the player, each guarded by playing.
     */
    public void applyCameraChange(int type) {
        MainActivity main = ((MainActivity) getActivity());

        switch (type) {
            case CameraSniffer.CAMERA_CHANGE_UI_MODE:
                // sensorMode is checked for null first because equals is called on it.
                if (main.sensorMode != null) {
                    if (main.sensorMode.equals("Videomode")) {
                        endReached();
                        handleVout();
                    } else if (main.sensorMode.equals("NotVideomode")) {
                        stop();
                        cameraStatusHandler.sendMessage(buildMessage(MSG_MODE_CHANGE));
                    }
                }
                break;
            case CameraSniffer.CAMERA_CHANGE_SETTINGS:
                updateFragment();
                break;
            case CameraSniffer.CAMERA_CHANGE_RECORDING_TIME:
                updateFragmentRecordingTime();
                break;
            case CameraSniffer.CAMERA_CHANGE_RECORDING:
                // When a recording change finds the camera now recording, the stream is restarted
                // and the screen is kept on. In either case control falls through into the battery
                // and SD cases, so the menus are redrawn with the new record button.
                if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
                    stop();
                    playLiveStream();
                    vvPlayer.setKeepScreenOn(true);
                }
            case CameraSniffer.CAMERA_CHANGE_BATTERY_LEVEL:
            case CameraSniffer.CAMERA_CHANGE_SD0:
                updateFragment();
                break;
            case CameraSniffer.CAMERA_CHANGE_VF_START:
                if (!playing) {
                    playLiveStream();
                }
                break;
            case CameraSniffer.CAMERA_CHANGE_VF_STOP:
                if (playing) {
                    playing = false;
                    vvPlayer.releasePlayer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Second half of showing the screen, after resume has chosen the stream URL. It redraws the
     * menus, schedules the player, keeps the screen on and sets resumed, so that onPause will
     * later stop the player. From here on the hardware volume keys control the music stream. A
     * NOVA camera keeps the progress bar for 3000 ms, while other types hide it by message at
     * once; play also hides the bar on its own schedule.
     */
    public void finishResume() {
        final MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData =  main.data;

        main.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        updateFragment();
        // The player is scheduled after the redraw, so the menus already show the camera's state
        // while the stream connects.
        playLiveStream();
        vvPlayer.setKeepScreenOn(true);

        resumed = true;
        final Handler handler = new Handler();
        if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_NOVA) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    main.hideProgressBar();
                }
            }, 3000);
        } else {
            main.sendMessageOfHideProgressBar();
        }
    }

    /**
     * Returns false and shows nothing when there is no Bluetooth adapter, or when neither the
     * headset nor the A2DP profile is connected or connecting. Otherwise it sets
     * livePreviewBluetoothWarningDisplayed, which makes onResume skip this check while the flag
     * stays set. It then shows a dialog that cannot be cancelled and returns true. The caller must
     * then not call resume, because each button stores the choice in livePreviewbluetoothAdjust
     * and calls resume itself.
     */
    public boolean openLivePreviewBluetoothWarning() {
        final MainActivity main = (MainActivity) getActivity();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothConnected = false;

        if (adapter == null) return false;

        int state = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);

        // A profile that is still connecting counts the same as a connected one.
        if ((state == BluetoothProfile.STATE_CONNECTED) || (state == BluetoothProfile.STATE_CONNECTING)) {
            bluetoothConnected = true;
        }

        if (!bluetoothConnected) {
            state = adapter.getProfileConnectionState(BluetoothProfile.A2DP);

            if ((state == BluetoothProfile.STATE_CONNECTED) || (state == BluetoothProfile.STATE_CONNECTING)) {
                bluetoothConnected = true;
            }
        }

        if (!bluetoothConnected) return false;

        main.livePreviewBluetoothWarningDisplayed = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(main)
                .setMessage(main.getResources().getString(R.string.dialog_message_live_preview_bluetooth_warning));
        builder.setCancelable(false);
        builder.setPositiveButton(main.getResources().getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                main.livePreviewbluetoothAdjust = true;
                resume();
            }
        });
        builder.setNegativeButton(main.getResources().getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                main.livePreviewbluetoothAdjust = false;
                resume();
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        // requestWindowFeature has to run before show, because show is when the dialog installs
        // its content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        return true;
    }

    /**
     * Writes the recording time to both time labels and returns a flag; updateFragment hides
     * tvNoView when the flag is true. It returns false during time-lapse recording on
     * CAMERA_INDEX_10C_EVO, CAMERA_INDEX_KCA_HX7C, CAMERA_INDEX_50C or CAMERA_INDEX_HD50C with a
     * positive timeRecording. It also returns false when anything in the body throws, such as a
     * detached fragment or an interval that does not parse; the catch absorbs it, and the labels
     * keep their old text.
     */
    public boolean updateFragmentRecordingTime() {
        boolean result = false;

        try {
            MainActivity main = (MainActivity) getActivity();
            SenaCameraData cameraData = main.data;
            // Starts true, so every path that does not reach the time-lapse blinking below keeps
            // the hint hidden.
            boolean stateNonLiveStream = true;
            boolean timelapseRecording = false;
            int hertz = -1;
            int timelapseInterval = -1;

            // The time-lapse lookup runs only for the listed camera indexes and only while
            // recording. In every other case hertz and timelapseInterval stay -1, and the label
            // shows plain elapsed time.
            if (((cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_NOVA)) &&
                    (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING)) {
                int settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);

                // Each setting lookup is checked against the bounds of the settings list, so an
                // index outside it just skips that step.
                if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
                    SenaCameraSetting videoModeSetting = cameraData.getSettings().get(settingIndex);
                    String stringCurrentValue = videoModeSetting.getReferenceValueStringWithIntValue();

                    // Time-lapse is detected by comparing the display text of the current
                    // video-mode value with the timelapse_mode string, ignoring case.
                    if ((stringCurrentValue != null) && (stringCurrentValue.length() > 0) && (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.timelapse_mode)))) {
                        timelapseRecording = true;
                        settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_RESOLUTION);

                        if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
                            SenaCameraSetting setting = cameraData.getSettings().get(settingIndex);
                            stringCurrentValue = setting.getReferenceValueStringWithIntValue();

                            if ((stringCurrentValue != null) && (stringCurrentValue.length() > 0)) {
                                // Each named resolution maps to its frame rate: the names for 60P
                                // give 60, and the other listed names give 30. A name not listed
                                // leaves hertz at -1, and getStringUptime then shows elapsed time
                                // even in time-lapse.
                                if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_3840x2160_30P_name))) {
                                    hertz = 30;
                                } else if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_2560x1440_30P_name))) {
                                    hertz = 30;
                                } else if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_1920x1080_60P_name))) {
                                    hertz = 60;
                                } else if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_1920x1080_30P_name))) {
                                    hertz = 30;
                                } else if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_HDR_2560x1440_30P_name))) {
                                    hertz = 30;
                                } else if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_HDR_1920x1080_30P_name))) {
                                    hertz = 30;
                                } else if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_60P_name))) {
                                    hertz = 60;
                                } else if (stringCurrentValue.equalsIgnoreCase(getResources().getString(R.string.ambarella_setting_option_video_resolution_EIS_1920x1080_30P_name))) {
                                    hertz = 30;
                                }

                                settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_TIMELAPSE_INTERVAL);

                                if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
                                    setting = cameraData.getSettings().get(settingIndex);
                                    stringCurrentValue = setting.getReferenceValueStringWithIntValue();

                                    if ((stringCurrentValue != null) && (stringCurrentValue.length() > 0)) {
                                        // The interval is the number in front of the unit_sec
                                        // text, so "5" followed by that unit parses to 5. indexOf
                                        // must be above 0, so text that starts with the unit or
                                        // lacks it leaves the interval at -1. A non-numeric prefix
                                        // makes parseInt throw, and the outer catch absorbs the
                                        // exception.
                                        int indexOfSec = stringCurrentValue.indexOf(getResources().getString(R.string.unit_sec));

                                        if (indexOfSec > 0) {
                                            stringCurrentValue = stringCurrentValue.substring(0, indexOfSec);
                                            timelapseInterval = Integer.parseInt(stringCurrentValue);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (timelapseRecording) {
                // NOVA is excluded here, so on NOVA the hint stays hidden and no keep-alive is
                // sent, even in time-lapse.
                if ((main.timeRecording > 0) && (cameraData.cameraIndexSelected != SenaCameraData.CAMERA_INDEX_NOVA)) {
                    // A keep-alive is sent on every call whose whole-second count is a multiple of
                    // 30, for example any timeRecording from 30000 to 30999 ms; if several updates
                    // land in that second, each one sends one.
                    if (((main.timeRecording/1000)%30) == 0) {
                        main.ambaKeepAlive();
                    }

                    // The hint text blinks: it is cleared when the seconds count is a multiple of
                    // 3, such as at 6000 ms, and shown otherwise, such as at 7000 ms.
                    // updateFragment makes tvNoView visible because this path returns false.
                    if (((main.timeRecording/1000)%3) == 0) {
                        tvNoView.setText("");
                    } else {
                        tvNoView.setText(main.getResources().getString(R.string.no_live_preview));
                    }
                    stateNonLiveStream = false;
                }
            }

            if (tvTimeRecording != null) {
                tvTimeRecording.setText(getStringUptime(main.timeRecording, hertz, timelapseInterval));
            }

            if (tvTimeRecordingVertical != null) {
                tvTimeRecordingVertical.setText(getStringUptime(main.timeRecording, hertz, timelapseInterval));
            }

            result = stateNonLiveStream;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Redraws both menus from MainActivity's shared state in a fixed order: time and hint, record
     * button and button visibility, video-mode icon, resolution text, battery, Wi-Fi channel, SD
     * card, and finally menu visibility for the orientation. The SD block runs after the recording
     * block and overrides its enabled states for media, photo and record, but leaves visibility as
     * set earlier. Each drawable is fetched twice, once per orientation, because a Drawable keeps
     * a single callback and should not be shared by two views.
     */
    public void updateFragment() {
        Drawable resource;
        Drawable resourceVertical;
        Drawable resourceBattery;
        Drawable resourceBatteryVertical;
        Drawable resourceSnapshot = null;
        Drawable resourceSnapshotVertical = null;

        MainActivity main = (MainActivity) getActivity();

        if (main == null) {
            return;
        }

        main.data.isWifiSettings = false;

        SenaCameraData cameraData = main.data;

        // tvNoView is hidden when updateFragmentRecordingTime returns true and shown otherwise,
        // including when that call failed.
        if (updateFragmentRecordingTime()) {
            tvNoView.setVisibility(View.INVISIBLE);
        } else {
            tvNoView.setVisibility(View.VISIBLE);
        }

        // While recording, the record button shows the stop icon, and the media, settings and
        // video-mode buttons are hidden and disabled. The photo button stays, with the snapshot
        // icon, for 10C PRO and NOVA. For 10C EVO, KCA HX7C, 50C and HD50C it stays only when
        // camera.checkAmbarellaPiv is set. It is hidden for every other camera index.
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
            resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_stop_record_button, null);
            resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_stop_record_button, null);

            ivMedia.setEnabled(false);
            ivMediaVertical.setEnabled(false);
            ivMedia.setVisibility(View.INVISIBLE);
            ivMediaVertical.setVisibility(View.INVISIBLE);

            if (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
                ivPhoto.setEnabled(true);
                ivPhotoVertical.setEnabled(true);
                ivPhoto.setVisibility(View.VISIBLE);
                ivPhotoVertical.setVisibility(View.VISIBLE);
                resourceSnapshot = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
                resourceSnapshotVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
            } else if ((cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C)) {
                if (cameraData.camera.checkAmbarellaPiv) {
                    ivPhoto.setEnabled(true);
                    ivPhotoVertical.setEnabled(true);
                    ivPhoto.setVisibility(View.VISIBLE);
                    ivPhotoVertical.setVisibility(View.VISIBLE);
                    resourceSnapshot = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
                    resourceSnapshotVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
                } else {
                    ivPhoto.setEnabled(false);
                    ivPhotoVertical.setEnabled(false);
                    ivPhoto.setVisibility(View.INVISIBLE);
                    ivPhotoVertical.setVisibility(View.INVISIBLE);
                }
            } else if (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_NOVA) {
                ivPhoto.setEnabled(true);
                ivPhotoVertical.setEnabled(true);
                ivPhoto.setVisibility(View.VISIBLE);
                ivPhotoVertical.setVisibility(View.VISIBLE);
                resourceSnapshot = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
                resourceSnapshotVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
            } else {
                ivPhoto.setEnabled(false);
                ivPhotoVertical.setEnabled(false);
                ivPhoto.setVisibility(View.INVISIBLE);
                ivPhotoVertical.setVisibility(View.INVISIBLE);
            }

            ivSet.setEnabled(false);
            ivSetVertical.setEnabled(false);
            ivSet.setVisibility(View.INVISIBLE);
            ivSetVertical.setVisibility(View.INVISIBLE);

            ivVideoMode.setEnabled(false);
            ivVideoModeVertical.setEnabled(false);
            ivVideoMode.setVisibility(View.INVISIBLE);
            ivVideoModeVertical.setVisibility(View.INVISIBLE);
        } else {
            // When not recording, both time counters on MainActivity are zeroed and the time
            // labels are rewritten, so they read 00:00:00. The media, settings and video-mode
            // buttons come back. The photo button shows the photo icon, except on NOVA, which
            // keeps the snapshot icon.
            resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_start_record_button, null);
            resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_start_record_button, null);
            main.uptimeRecording = 0;
            main.timeRecording = 0;
            updateFragmentRecordingTime();

            ivMedia.setEnabled(true);
            ivMediaVertical.setEnabled(true);
            ivMedia.setVisibility(View.VISIBLE);
            ivMediaVertical.setVisibility(View.VISIBLE);

            if (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
                ivPhoto.setEnabled(true);
                ivPhotoVertical.setEnabled(true);
                ivPhoto.setVisibility(View.VISIBLE);
                ivPhotoVertical.setVisibility(View.VISIBLE);
                resourceSnapshot = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_photo_button, null);
                resourceSnapshotVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_photo_button, null);
            } else if ((cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C)) {
                ivPhoto.setEnabled(true);
                ivPhotoVertical.setEnabled(true);
                ivPhoto.setVisibility(View.VISIBLE);
                ivPhotoVertical.setVisibility(View.VISIBLE);
                resourceSnapshot =  ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_photo_button, null);
                resourceSnapshotVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_photo_button, null);
            } else if (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_NOVA) {
                ivPhoto.setEnabled(true);
                ivPhotoVertical.setEnabled(true);
                ivPhoto.setVisibility(View.VISIBLE);
                ivPhotoVertical.setVisibility(View.VISIBLE);
                resourceSnapshot = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
                resourceSnapshotVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_live_preview_snapshot_button, null);
            } else {
                ivPhoto.setEnabled(false);
                ivPhotoVertical.setEnabled(false);
                ivPhoto.setVisibility(View.INVISIBLE);
                ivPhotoVertical.setVisibility(View.INVISIBLE);
            }

            ivSet.setEnabled(true);
            ivSetVertical.setEnabled(true);
            ivSet.setVisibility(View.VISIBLE);
            ivSetVertical.setVisibility(View.VISIBLE);

            ivVideoMode.setEnabled(true);
            ivVideoModeVertical.setEnabled(true);
            ivVideoMode.setVisibility(View.VISIBLE);
            ivVideoModeVertical.setVisibility(View.VISIBLE);
        }

        ivRecordVertical.setImageDrawable(resourceVertical);
        ivRecord.setImageDrawable(resource);
        // The photo drawables stay null when the photo button is hidden, so the button keeps its
        // previous image rather than being cleared.
        if (resourceSnapshot != null) {
            ivPhoto.setImageDrawable(resourceSnapshot);
        }
        if (resourceSnapshotVertical != null) {
            ivPhotoVertical.setImageDrawable(resourceSnapshotVertical);
        }

        int settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);

        // loopRecording is reset before the mode lookup, so it stays false when the video-mode
        // setting is missing.
        loopRecording = false;

        if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
            SenaCameraSetting setting = cameraData.getSettings().get(settingIndex);

            // The mode icon comes from the int value for AIT and NOVA and from the string value
            // for Ambarella. On AIT, the 10C PRO maps 0 to video, 1 to time-lapse and anything
            // else to loop. Other AIT cameras have no time-lapse icon and map every nonzero value
            // to loop.
            if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
                if (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
                    if (setting.intCurrentValue == 0) {
                        resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                        resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                    } else if (setting.intCurrentValue == 1) {
                        resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_timelapse_button, null);
                        resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_timelapse_button, null);
                    } else {
                        resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                        resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                        loopRecording = true;
                    }
                } else {
                    if (setting.intCurrentValue == 0) {
                        resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                        resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                    } else {
                        resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                        resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                        loopRecording = true;
                    }
                }
            } else if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
                // Ambarella values are matched exactly against the option names. A value that
                // matches none falls back to the video icon and leaves loopRecording false.
                if (setting.stringCurrentValue.equals(main.getResources().getString(R.string.ambarella_setting_option_video_mode_normal))) {
                    resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                    resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                } else if (setting.stringCurrentValue.equals(main.getResources().getString(R.string.ambarella_setting_option_video_mode_timelapse))) {
                    resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_timelapse_button, null);
                    resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_timelapse_button, null);

                    // In portrait with time-lapse selected, the player frame is forced to the full
                    // screen width at 16:9. A width of 1080 gives a height of 1080*9/16 = 607
                    // after integer truncation. A later layout-change event from the player can
                    // resize the frame again.
                    if (main.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ViewGroup.LayoutParams layout = flPlayer.getLayoutParams();

                        layout.width = MainActivity.screenWidth;
                        layout.height = MainActivity.screenWidth*9/16;

                        flPlayer.setLayoutParams(layout);
                        flPlayer.invalidate();
                    }
                } else if (setting.stringCurrentValue.equals(main.getResources().getString(R.string.ambarella_setting_option_video_mode_loop_record))) {
                    resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                    resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                    loopRecording = true;
                } else {
                    resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                    resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                }
            } else if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_NOVA) {
                if (setting.intCurrentValue == 0) {
                    resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                    resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_video_button, null);
                } else if (setting.intCurrentValue == 1) {
                    resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_timelapse_button, null);
                    resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_timelapse_button, null);
                } else {
                    resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                    resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.selector_video_mode_loop_recording_button, null);
                    loopRecording = true;
                }
            }

            // Both mode icons are set only when the video-mode setting exists; otherwise they keep
            // their earlier image.
            ivVideoModeVertical.setImageDrawable(resourceVertical);
            ivVideoMode.setImageDrawable(resource);
        }

        settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_RESOLUTION);

        String stringCurrentValue;

        if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
            SenaCameraSetting setting = cameraData.getSettings().get(settingIndex);
            stringCurrentValue = setting.getReferenceValueStringWithIntValue();

            // The text color shows whether the resolution can be changed. The text stays clickable
            // either way, and doVideoResolution shows the constraint message when the setting is
            // disabled. When the setting is missing, the text is emptied and its color is left as
            // it was.
            if (setting.checkEnabled(main)) {
                tvVideoResolution.setTextColor(ResourcesCompat.getColor(main.getResources(), R.color.text_white, null));
                tvVideoResolutionVertical.setTextColor(ResourcesCompat.getColor(main.getResources(), R.color.text_white, null));
            } else {
                tvVideoResolution.setTextColor(ResourcesCompat.getColor(main.getResources(), R.color.text_disabled, null));
                tvVideoResolutionVertical.setTextColor(ResourcesCompat.getColor(main.getResources(), R.color.text_disabled, null));
            }
        } else {
            stringCurrentValue = "";
        }

        tvVideoResolution.setText(stringCurrentValue);
        tvVideoResolutionVertical.setText(stringCurrentValue);

        int percentage = cameraData.camera.batteryLevel;
        boolean chargingStatus;

        // Levels above 100 mean charging; the charge level is offset by 100 or 200
        if (cameraData.camera.batteryLevel > 100) {
            chargingStatus = true;

            if (cameraData.camera.batteryLevel >= 200) {
                percentage = cameraData.camera.batteryLevel - 200;
            } else {
                percentage = cameraData.camera.batteryLevel - 100;
            }
        } else {
            chargingStatus = false;
        }

        // The thresholds round to the nearest quarter: 0 to 12 shows the empty icon, 13 to 37 the
        // 25 icon, 38 to 62 the 50 icon, 63 to 98 the 75 icon, and 99 or more the full icon.
        // Negative values also show the empty icon. A raw level of 175 means charging at 75 and
        // picks the charging 75 icon, while exactly 100 counts as not charging.
        if (chargingStatus == true) {
            if (percentage < 13) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_0_charge, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_0_charge, null);
            } else if ((percentage >= 13) && (percentage < 38)) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_25_charge, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_25_charge, null);
            } else if ((percentage >= 38) && (percentage < 63)) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_50_charge, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_50_charge, null);
            } else if ((percentage >= 63) && (percentage < 99)) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_75_charge, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_75_charge, null);
            } else {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_100_charge, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_100_charge, null);
            }
        } else {
            if (percentage < 13) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_0, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_0, null);
            } else if ((percentage >= 13) && (percentage < 38)) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_25, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_25, null);
            } else if ((percentage >= 38) && (percentage < 63)) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_50, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_50, null);
            } else if ((percentage >= 63) && (percentage < 99)) {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_75, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_75, null);
            } else {
                resourceBattery = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_100, null);
                resourceBatteryVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_battery_100, null);
            }
        }

        ivBatteryVertical.setImageDrawable(resourceBatteryVertical);
        ivBattery.setImageDrawable(resourceBattery);

        // For the 2.4 and 5 GHz channels, the matching icon replaces the placeholder text and the
        // vertical menu's margin is shown. Any other channel value hides both icons and the margin
        // and shows the placeholder texts.
        if (cameraData.camera.wifiChannel == SenaCameraCamera.WIFI_CHANNEL_24G) {
            resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_wifi_24g, null);
            resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_wifi_24g, null);

            tvWifiChannelReplacement.setVisibility(View.GONE);
            tvWifiChannelVerticalReplacement.setVisibility(View.GONE);

            ivWifiChannel.setImageDrawable(resource);
            ivWifiChannel.setVisibility(View.VISIBLE);

            ivWifiChannelVertical.setImageDrawable(resourceVertical);
            ivWifiChannelVertical.setVisibility(View.VISIBLE);

            tvWifiChannelVerticalMargin.setVisibility(View.VISIBLE);
        } else if (cameraData.camera.wifiChannel == SenaCameraCamera.WIFI_CHANNEL_50G) {
            resource = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_wifi_50g, null);
            resourceVertical = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_wifi_50g, null);

            tvWifiChannelReplacement.setVisibility(View.GONE);
            tvWifiChannelVerticalReplacement.setVisibility(View.GONE);


            ivWifiChannel.setImageDrawable(resource);
            ivWifiChannel.setVisibility(View.VISIBLE);

            ivWifiChannelVertical.setImageDrawable(resourceVertical);
            ivWifiChannelVertical.setVisibility(View.VISIBLE);

            tvWifiChannelVerticalMargin.setVisibility(View.VISIBLE);
        } else {
            tvWifiChannelReplacement.setVisibility(View.VISIBLE);
            tvWifiChannelVerticalReplacement.setVisibility(View.VISIBLE);

            ivWifiChannel.setVisibility(View.GONE);
            ivWifiChannelVertical.setVisibility(View.GONE);

            tvWifiChannelVerticalMargin.setVisibility(View.GONE);
        }

        // A ready or full card keeps actions enabled, because doRecord and doPhoto check for a
        // full card themselves when tapped. The photo rule repeats the one in the recording block,
        // including the checkAmbarellaPiv check. Any other status shows an error icon, with a
        // separate icon for SD0_FSNOTMATCH, and disables media, photo and record; those buttons
        // stay visible.
        if ((cameraData.camera.sd0Status == SenaCameraCamera.SD0_READY) || (cameraData.camera.sd0Status == SenaCameraCamera.SD0_CARD_FULL)) {
            ivSd0Error.setVisibility(View.INVISIBLE);
            ivSd0ErrorVertical.setVisibility(View.INVISIBLE);

            ivMedia.setEnabled(true);
            ivMediaVertical.setEnabled(true);

            if (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_PRO) {
                ivPhoto.setEnabled(true);
                ivPhotoVertical.setEnabled(true);
            } else if ((cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_10C_EVO) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_KCA_HX7C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_50C) ||
                    (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_HD50C)) {
                if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
                    if (cameraData.camera.checkAmbarellaPiv) {
                        ivPhoto.setEnabled(true);
                        ivPhotoVertical.setEnabled(true);
                    } else {
                        ivPhoto.setEnabled(false);
                        ivPhotoVertical.setEnabled(false);
                    }
                } else {
                    ivPhoto.setEnabled(true);
                    ivPhotoVertical.setEnabled(true);
                }
            } else if (cameraData.cameraIndexSelected == SenaCameraData.CAMERA_INDEX_NOVA) {
                ivPhoto.setEnabled(true);
                ivPhotoVertical.setEnabled(true);
            } else {
                ivPhoto.setEnabled(false);
                ivPhotoVertical.setEnabled(false);
            }

            ivRecord.setEnabled(true);
            ivRecordVertical.setEnabled(true);
        } else {
            if (cameraData.camera.sd0Status == SenaCameraCamera.SD0_FSNOTMATCH) {
                ivSd0Error.setImageDrawable(ResourcesCompat.getDrawable(main.getResources(), R.drawable.ic_sd0_fs_not_match, null));
                ivSd0ErrorVertical.setImageDrawable(ResourcesCompat.getDrawable(main.getResources(), R.drawable.ic_sd0_fs_not_match, null));
            } else {
                ivSd0Error.setImageDrawable(ResourcesCompat.getDrawable(main.getResources(), R.drawable.ic_sd0_error, null));
                ivSd0ErrorVertical.setImageDrawable(ResourcesCompat.getDrawable(main.getResources(), R.drawable.ic_sd0_error, null));
            }

            ivSd0Error.setVisibility(View.VISIBLE);
            ivSd0ErrorVertical.setVisibility(View.VISIBLE);

            ivMedia.setEnabled(false);
            ivMediaVertical.setEnabled(false);

            ivPhoto.setEnabled(false);
            ivPhotoVertical.setEnabled(false);

            ivRecord.setEnabled(false);
            ivRecordVertical.setEnabled(false);
        }

        // Portrait shows the horizontal menu and its status rows, and landscape shows the vertical
        // menu. The other set is always gone, and menuOn decides whether the active set is
        // visible.
        if (main.orientation == Configuration.ORIENTATION_PORTRAIT) {
            llMenuVertical.setVisibility(View.GONE);
            llMenu.setVisibility(menuOn? View.VISIBLE : View.GONE);
            llMenuStatusMargin.setVisibility(menuOn? View.VISIBLE : View.GONE);
            llMenuStatus.setVisibility(menuOn? View.VISIBLE : View.GONE);
        } else {
            llMenu.setVisibility(View.GONE);
            llMenuStatusMargin.setVisibility(View.GONE);
            llMenuStatus.setVisibility(View.GONE);
            llMenuVertical.setVisibility(menuOn? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Flips menuOn and redraws, which applies the new visibility to the menu for the current
     * orientation.
     */
    public void toggleMenu() {
        menuOn = menuOn == true? false : true;
        updateFragment();
    }

    /**
     * When MainActivity allows actions, selects the dashboard in the navigation drawer;
     * doDashboard has the same effect.
     */
    public void doBack() {
        MainActivity main = (MainActivity) getActivity();

        if (!main.actionEnabled()) return ;

        main.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
    }

    /**
     * Ignored while recording or when actions are disabled. If the resolution setting is enabled,
     * its index is stored in data.settingIndexSelected and MainActivity's value dialog is opened.
     * If it is disabled, its constraint message is shown instead, and nothing happens when that
     * message is null or empty.
     */
    public void doVideoResolution() {
        MainActivity main = (MainActivity) getActivity();

        if (!main.actionEnabled()) return ;
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) return;

        SenaCameraData cameraData = main.data;
        int settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_RESOLUTION);

        if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
            SenaCameraSetting setting = cameraData.getSettings().get(settingIndex);

            if (setting.checkEnabled(main)) {
                main.data.settingIndexSelected = settingIndex;
                main.openIntValueDialog();
            } else {
                String message = setting.getConstraintMessage(main);

                if ((message != null) && (message.length() > 0)) {
                    main.openMessageDialog(message);
                }
            }
        }
    }

    /**
     * Same effect as doBack: both lead to the dashboard when actions are allowed.
     */
    public void doDashboard() {
        MainActivity main = (MainActivity) getActivity();

        if (!main.actionEnabled()) return ;

        main.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
    }

    /**
     * Toggles recording. Unless loopRecording is set, a full SD card shows a warning and nothing
     * is sent. Otherwise the progress text says stopping or starting according to the current
     * status. An AIT camera then gets an asynchronous record request, and an Ambarella camera a
     * start or stop call chosen by the same status.
     */
    public void doRecord() {
        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;

        if (!main.actionEnabled()) return ;

        if ((cameraData.camera.sd0Status == SenaCameraCamera.SD0_CARD_FULL) && (loopRecording == false)) {
            main.sendMessageOfAmbarellaOpenWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
            return;
        }

        Resources resources = getResources();
        String stringProgressRecording = resources.getString(R.string.progress_bar_description_starting_record);
        main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING ? resources.getString(R.string.progress_bar_description_stopping_record) : stringProgressRecording);

        if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType(AsyncTaskRequest.REQUEST_TYPE_RECORD);
            request.execute();
        } else if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
                main.ambaRecordStop();
            } else {
                main.ambaRecordStart();
            }
        }
    }

    /**
     * Goes to the media screen. It is blocked during recording, matching updateFragment, which
     * hides the media button then.
     */
    public void doMedia() {
        MainActivity main = (MainActivity) getActivity();

        if (!main.actionEnabled()) return ;
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) return;

        main.navigationDrawerFragment.selectItem(MainActivity.MODE_MEDIA);
    }

    /**
     * Unlike doRecord, this blocks a photo on a full card whatever loopRecording is. It then shows
     * the snapshot progress text and sends an AIT snapshot request, or calls ambaTakePhoto for
     * Ambarella.
     */
    public void doPhoto() {
        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;

        if (!main.actionEnabled()) return ;

        if (cameraData.camera.sd0Status == SenaCameraCamera.SD0_CARD_FULL) {
            main.sendMessageOfAmbarellaOpenWarningDialog(getResources().getString(R.string.dialog_message_sd_card_full));
            return;
        }

        Resources resources = getResources();
        main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, resources.getString(R.string.progress_bar_description_taking_snapshot));

        if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType(AsyncTaskRequest.REQUEST_TYPE_SNAPSHOT);
            request.execute();
        } else if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            main.ambaTakePhoto();
        }
    }

    /**
     * Same flow as doVideoResolution, but for the video-mode setting, and it also requires the
     * menu to be showing.
     */
    public void doVideoMode() {
        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;

        if (!main.actionEnabled()) return ;
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) return;
        if (menuOn == false) return;

        int settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);

        if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
            SenaCameraSetting setting = cameraData.getSettings().get(settingIndex);

            if (setting.checkEnabled(main)) {
                main.data.settingIndexSelected = settingIndex;
                main.openIntValueDialog();
            } else {
                String message = setting.getConstraintMessage(main);

                if ((message != null) && (message.length() > 0)) {
                    main.openMessageDialog(message);
                }
            }
        }
    }

    /**
     * Opens the settings screen only when actions are allowed, the camera is not recording and the
     * menu is showing.
     */
    public void doSet() {
        MainActivity main = (MainActivity) getActivity();

        if (!main.actionEnabled()) return ;
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) return;
        if (menuOn == false) return;

        main.navigationDrawerFragment.selectItem(MainActivity.MODE_SETTINGS);
    }

    /**
     * Steps the video-mode view index forward by one and maps it to a reference value with
     * SenaCameraData.getVideoModeIndexFromViewIndex. Only when the mapped index names an existing
     * reference value is the new view index kept, the menus redrawn and the value sent through
     * setVideoMode. Otherwise the view index is left unchanged and the menus are only redrawn.
     */
    public void moveNextViewVideoMode() {
        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;
        int currentVideoModeIndex;
        int videoModeIndexSelected;

        if (!main.actionEnabled()) return ;
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) return;
        if (menuOn == false) return;

        currentVideoModeIndex = cameraData.currentIndexVideoModeView + 1;
        videoModeIndexSelected = SenaCameraData.getVideoModeIndexFromViewIndex(currentVideoModeIndex);
        int settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);

        if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
            SenaCameraSetting setting = cameraData.getSettings().get(settingIndex);

            if ((videoModeIndexSelected > -1) && (videoModeIndexSelected < setting.referenceValues.size())) {
                cameraData.currentIndexVideoModeView = currentVideoModeIndex;
                updateFragment();
                SenaCameraSettingReferenceValue value = setting.referenceValues.get(videoModeIndexSelected);
                main.setVideoMode(value.intValue, value.stringValue);
                return;
            }
        }

        updateFragment();
    }

    /**
     * Mirror of moveNextViewVideoMode: steps the view index back by one under the same guards and
     * the same range check.
     */
    public void movePreviousViewVideoMode() {
        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;
        int currentVideoModeIndex;
        int videoModeIndexSelected;

        if (!main.actionEnabled()) return ;
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) return;
        if (menuOn == false) return;

        currentVideoModeIndex = cameraData.currentIndexVideoModeView - 1;
        videoModeIndexSelected = SenaCameraData.getVideoModeIndexFromViewIndex(currentVideoModeIndex);
        int settingIndex = cameraData.getSettingIndexWithID(SenaCameraSetting.ID_VIDEO_MODE);

        if ((settingIndex > -1) && (settingIndex < cameraData.getSettings().size())) {
            SenaCameraSetting setting = cameraData.getSettings().get(settingIndex);

            if ((videoModeIndexSelected > -1) && (videoModeIndexSelected < setting.referenceValues.size())) {
                cameraData.currentIndexVideoModeView = currentVideoModeIndex;
                updateFragment();
                SenaCameraSettingReferenceValue value = setting.referenceValues.get(videoModeIndexSelected);
                main.setVideoMode(value.intValue, value.stringValue);
                return;
            }
        }

        updateFragment();
    }

    /**
     * Computes the swipe thresholds from MainActivity.screenWidth as it stands when the fragment
     * is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        minDistanceHorizontal = MainActivity.screenWidth/3;
        minDistanceVertical = MainActivity.screenWidth/3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;

        // The menu starts visible each time the view is built.
        menuOn = true;

        // Inflate the layout for this fragment
        rlLivePreview = (RelativeLayout) inflater.inflate(R.layout.fragment_main_live_preview, container, false);

        // Tapping anywhere on the screen toggles the menu. The player frame needs its own
        // listener, because a clickable child takes the tap and the root's listener would not see
        // it. Both listeners check actionEnabled first.
        rlLivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()).actionEnabled() == false)
                    return;

                toggleMenu();
            }
        });

        flPlayer = (FrameLayout) rlLivePreview.findViewById(R.id.fl_live_preview_player);
        flPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()).actionEnabled() == false)
                    return;

                toggleMenu();
            }
        });

        vvPlayer = (VideoViewer) rlLivePreview.findViewById(R.id.vv_live_preview_player);
        // Player events go to cameraStatusHandler, whose arg1 checks handle the stopped and
        // layout-changed events.
        vvPlayer.setHandler(cameraStatusHandler);

        tvNoView = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_no_live_preview);

        // Vertical menu, shown in landscape. Each button calls the same do method as its
        // horizontal twin, so the behavior lives only in those methods.
        llMenuVertical = (LinearLayout) rlLivePreview.findViewById(R.id.ll_live_preview_menu_vertical);
        ivBackVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_back);
        ivBackVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doBack();
            }
        });
        tvTimeRecordingVertical = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_vertical_time_recording);
        tvVideoResolutionVertical = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_vertical_video_resolution);
        tvVideoResolutionVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doVideoResolution();
            }
        });
        tvBatteryVerticalReplacement = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_vertical_battery_replacement);
        tvBatteryVerticalMargin = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_vertical_battery_margin);
        ivBatteryVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_battery);

        tvWifiChannelVerticalReplacement = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_vertical_wifi_channel_replacement);
        tvWifiChannelVerticalMargin = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_vertical_wifi_channel_margin);
        ivWifiChannelVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_wifi_channel);

        ivSd0ErrorVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_sd0_error);
        ivRecordVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_record);
        ivRecordVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doRecord();
            }
        });
        ivMediaVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_media);
        ivMediaVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doMedia();
            }
        });
        ivPhotoVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_photo);
        ivPhotoVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doPhoto();
            }
        });
        ivVideoModeVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_video_mode);
        ivVideoModeVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doVideoMode();
            }
        });
        ivSetVertical = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_vertical_set);
        ivSetVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doSet();
            }
        });

        // Horizontal menu, shown in portrait; its back control is a LinearLayout rather than an
        // image.
        llMenu = (LinearLayout) rlLivePreview.findViewById(R.id.ll_live_preview_menu);
        llBack = (LinearLayout) rlLivePreview.findViewById(R.id.ll_live_preview_menu_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doBack();
            }
        });
        llMenuStatusMargin = (LinearLayout) rlLivePreview.findViewById(R.id.ll_live_preview_menu_status_margin);
        llMenuStatus = (LinearLayout) rlLivePreview.findViewById(R.id.ll_live_preview_menu_status);
        tvTimeRecording = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_time_recording);

        tvVideoResolution = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_video_resolution);
        tvVideoResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doVideoResolution();
            }
        });
        tvBatteryReplacement = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_battery_replacement);
        ivBattery = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_battery);

        tvWifiChannelReplacement = (TextView) rlLivePreview.findViewById(R.id.tv_live_preview_menu_wifi_channel_replacement);
        ivWifiChannel = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_wifi_channel);

        ivSd0Error = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_sd0_error);
        ivRecord = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_record);
        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doRecord();
            }
        });
        ivMedia = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_media);
        ivMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doMedia();
            }
        });
        ivPhoto = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_photo);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doPhoto();
            }
        });
        ivVideoMode = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_video_mode);
        ivVideoMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doVideoMode();
            }
        });
        ivSet = (ImageView) rlLivePreview.findViewById(R.id.iv_live_preview_menu_set);
        ivSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLivePreview.this.doSet();
            }
        });

        // The root is returned and kept in rlLivePreview until onDestroyView.
        return rlLivePreview;
    }

    /**
     * First half of showing the screen. It resets resumed and the per-visit Bluetooth state. When
     * livePreviewbluetoothAdjust is set and the adapter is on, it requests a proxy for each
     * headset or A2DP profile that is connected or connecting. It shows the initializing text,
     * filled in with the liveview or preview string according to recording status, then sets the
     * stream URL. AIT needs a gateway; without one the bar is hidden and the dashboard selected,
     * otherwise a query request is sent. Ambarella sets the camera time and asks for the record
     * time.
     */
    public void resume() {
        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;
        Resources resources;

        resumed = false;
        menuOn = true;

        bluetoothEnabled = false;
        bluetoothA2dpEnabled = false;
        bluetoothHeadsetEnabled = false;
        bluetoothHeadset = null;
        bluetoothA2dp = null;
        bluetoothDeviceHeadset = null;
        bluetoothDeviceA2dp = null;
        // Both flags start true, so a profile whose proxy is not requested counts as done.
        bluetoothHeadsetDone = true;
        bluetoothA2dpDone = true;
        connectHeadset = null;
        connectA2dp = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetooth states are read only when the adjustment was accepted. Otherwise all flags
        // stay false, and onPause only closes proxies, of which there are none.
        if (main.livePreviewbluetoothAdjust && (adapter != null)) {
            bluetoothEnabled = adapter.isEnabled();

            int state = adapter.getProfileConnectionState(BluetoothHeadset.HEADSET);

            if (state == BluetoothProfile.STATE_CONNECTED) {
                bluetoothHeadsetEnabled = true;
            } else if (state == BluetoothProfile.STATE_CONNECTING) {
                bluetoothHeadsetEnabled = true;
            }

            state = adapter.getProfileConnectionState(BluetoothA2dp.A2DP);

            if (state == BluetoothProfile.STATE_CONNECTED) {
                bluetoothA2dpEnabled = true;
            } else if (state == BluetoothProfile.STATE_CONNECTING) {
                bluetoothA2dpEnabled = true;
            }
        }

        if (bluetoothEnabled == true) {
            if (bluetoothHeadsetEnabled == true) {
                bluetoothHeadsetDone = false;
                adapter.getProfileProxy(main, mProfileListener, BluetoothProfile.HEADSET);
            }

            if (bluetoothA2dpEnabled == true) {
                bluetoothA2dpDone = false;
                adapter.getProfileProxy(main, mProfileListener, BluetoothProfile.A2DP);
            }
        }

        String defaultDescription;

        resources = main.getResources();
        defaultDescription = resources.getString(R.string.progress_bar_description_initializing_live_preview);
        if (main.statusCamera == MainActivity.STATUS_CAMERA_RECORDING) {
            main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, String.format(defaultDescription, resources.getString(R.string.liveview)));
        } else {
            main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, String.format(defaultDescription, resources.getString(R.string.preview)));
        }

        if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            livePreviewUrl = main.getGateway();

            // Without a gateway there is no stream, so the screen returns to the dashboard and no
            // request is sent.
            if (livePreviewUrl == null) {
                main.sendMessageOfHideProgressBar();
                main.navigationDrawerFragment.selectItem(MainActivity.MODE_DASHBOARD);
                return;
            }

            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType(AsyncTaskRequest.REQUEST_TYPE_QUERY_AV1);
            request.execute();
        } else if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            livePreviewUrl = "rtsp://" + CameraCommand.getCameraIp() + "/live";

            main.setAmbarellaCameraTime();
            main.ambaGetRecordTime();
        }
    }

    Thread refreshThread = null;

    /**
     * Every visit goes through resume. For AIT cameras the Bluetooth dialog may come first, and
     * then resume runs from the dialog's buttons instead of here. The dialog is offered only until
     * MainActivity's livePreviewBluetoothWarningDisplayed flag is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        MainActivity main = (MainActivity) getActivity();
        SenaCameraData cameraData = main.data;

        if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AIT) {
            if (main.livePreviewBluetoothWarningDisplayed) {
                resume();
            } else if (!openLivePreviewBluetoothWarning()) {
                resume();
            }
        } else if (cameraData.getCameraType() == SenaCameraData.CAMERA_TYPE_AMBARELLA) {
            resume();
        } else {
            resume();
        }
    }

    /**
     * Stops playback only if finishResume marked the preview as resumed. If the Bluetooth
     * adjustment was made and the adapter is still on, the remembered devices are reconnected:
     * A2DP first, then headset. Each proxy is closed after its device is reconnected, or at once
     * when the adapter is off.
     */
    @Override
    public void onPause() {
        MainActivity main = (MainActivity) getActivity();

        if (resumed) {
            this.stop();
            vvPlayer.setKeepScreenOn(false);
        }

        // With menuOn cleared, the menu stays hidden on any redraw until onCreateView or resume
        // sets it again.
        menuOn = false;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothCurrentEnabled = false;

        // The recovery flag is cleared first and set only when a reconnect is attempted, so
        // MainActivity sees true only after a pause that tried to restore Bluetooth.
        main.recoveringBluetoothConnectionFromLivePreview = false;

        if (adapter != null) {
            bluetoothCurrentEnabled = adapter.isEnabled();

            if (bluetoothEnabled && bluetoothCurrentEnabled) {
                try {
                    main.recoveringBluetoothConnectionFromLivePreview = true;
                    main.showProgressBar(MainActivity.PROGRESS_BAR_ACTION_DISABLED, getResources().getString(R.string.progress_bar_description_connecting_bluetooth));

                    // A reconnect needs both the proxy and the connect method, which
                    // mProfileListener fills in. When either is null, that profile is skipped.
                    if (bluetoothA2dpEnabled && (bluetoothA2dp != null) && (connectA2dp != null)) {
                        connectA2dp.invoke(bluetoothA2dp, bluetoothDeviceA2dp);
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
                        bluetoothA2dp = null;
                    }

                    if (bluetoothHeadsetEnabled && (bluetoothHeadset != null) && (connectHeadset != null)) {
                        connectHeadset.invoke(bluetoothHeadset, bluetoothDeviceHeadset);
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                        bluetoothHeadset = null;
                    }
                } catch(Exception e) {
                    // If a reflective call throws, whichever proxies are still open are closed and
                    // their fields cleared.
                    if (bluetoothA2dp != null) {
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
                        bluetoothA2dp = null;
                    }

                    if (bluetoothHeadset != null) {
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                        bluetoothHeadset = null;
                    }
                }
            } else {
                // When the adapter is now off or no adjustment was made, any proxies that were
                // obtained are closed without reconnecting.
                if (bluetoothA2dp != null) {
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
                    bluetoothA2dp = null;
                }

                if (bluetoothHeadset != null) {
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                    bluetoothHeadset = null;
                }
            }
        }

        super.onPause();
    }

    /**
     * Runs when a requested profile proxy connects. For each profile it stores the proxy and looks
     * up connect and disconnect on the profile class by reflection. It then takes only the first
     * connected device, marks that profile done, disconnects the device and keeps it for onPause.
     * If no device is connected, the proxy stays open and the done flag stays false. A reflection
     * failure closes the proxy and clears both methods, so onPause makes no reconnect attempt for
     * that profile.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            if (profile == BluetoothProfile.HEADSET) {
                bluetoothHeadset = (BluetoothHeadset) proxy;

                try {
                    // getDeclaredMethod finds only methods declared on BluetoothHeadset itself,
                    // not inherited ones. It throws NoSuchMethodException when no such method
                    // exists, and the catch handles that.
                    connectHeadset = BluetoothHeadset.class.getDeclaredMethod("connect", BluetoothDevice.class);
                    disconnectHeadset = BluetoothHeadset.class.getDeclaredMethod("disconnect", BluetoothDevice.class);

                    // Only the first device that getConnectedDevices returns is handled; any
                    // further connected devices stay connected.
                    Iterator <BluetoothDevice> iterator = bluetoothHeadset.getConnectedDevices().iterator();

                    if (iterator.hasNext()) {
                        bluetoothDeviceHeadset = iterator.next();
                        // done is set before disconnect is invoked, so it stays true even if that
                        // call throws and the catch closes the proxy.
                        bluetoothHeadsetDone = true;
                        disconnectHeadset.invoke(bluetoothHeadset, bluetoothDeviceHeadset);
                    }
                } catch (Exception e) {
                    if (bluetoothHeadset != null) {
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                        bluetoothHeadset = null;
                    }

                    connectHeadset = null;
                    disconnectHeadset = null;
                }
            } else if (profile == BluetoothProfile.A2DP) {
                bluetoothA2dp = (BluetoothA2dp) proxy;

                try {
                    connectA2dp = BluetoothA2dp.class.getDeclaredMethod("connect", BluetoothDevice.class);
                    disconnectA2dp = BluetoothA2dp.class.getDeclaredMethod("disconnect", BluetoothDevice.class);

                    Iterator <BluetoothDevice> iterator = bluetoothA2dp.getConnectedDevices().iterator();

                    if (iterator.hasNext()) {
                        bluetoothDeviceA2dp = iterator.next();
                        bluetoothA2dpDone = true;
                        disconnectA2dp.invoke(bluetoothA2dp, bluetoothDeviceA2dp);
                    }
                } catch (Exception e) {
                    if (bluetoothA2dp != null) {
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
                        bluetoothA2dp = null;
                    }

                    connectA2dp = null;
                    disconnectA2dp = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {

        }
    };

    /**
     * Drops every view reference, because the static single instance outlives its views. After
     * this, code that touches the views, such as updateFragment, must not run until onCreateView
     * builds them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rlLivePreview = null;
        flPlayer = null;
        vvPlayer = null;
        tvNoView = null;
        llMenu = null;
        llMenuStatusMargin = null;
        llMenuStatus = null;
        llBack = null;
        tvTimeRecording = null;
        tvVideoResolution = null;
        tvBatteryReplacement = null;
        ivBattery = null;
        tvWifiChannelReplacement = null;
        ivWifiChannel = null;
        ivSd0Error = null;
        ivRecord = null;
        ivMedia = null;
        ivPhoto = null;
        ivSet = null;
        ivVideoMode = null;
        llMenuVertical = null;
        ivBackVertical = null;
        tvTimeRecordingVertical = null;
        tvVideoResolutionVertical = null;
        tvBatteryVerticalReplacement = null;
        tvBatteryVerticalMargin = null;
        ivBatteryVertical = null;
        tvWifiChannelVerticalReplacement = null;
        tvWifiChannelVerticalMargin = null;
        ivWifiChannelVertical = null;
        ivSd0ErrorVertical = null;
        ivRecordVertical = null;
        ivMediaVertical = null;
        ivPhotoVertical = null;
        ivSetVertical = null;
        ivVideoModeVertical = null;
    }
}
