package com.cyteno.senacamera.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Player view for the live preview and for recorded clips, backed by the platform MediaPlayer
 * drawing on this view's surface. Only one player runs at a time, so the playback state shared
 * with the fragments is static. Events go to the handler set with setHandler, with the code in
 * arg1 (and in what): 1001 playback stopped, ended or failed; 1002 layoutW and layoutH changed;
 * 1003 playing or paused; 2001 position updated.
 */
public class VideoViewer extends SurfaceView implements SurfaceHolder.Callback {

    public static final int EVENT_STOPPED = 1001;
    public static final int EVENT_LAYOUT_CHANGED = 1002;
    public static final int EVENT_STATE_CHANGED = 1003;
    public static final int EVENT_POSITION_CHANGED = 2001;

    /** Position reports while a clip plays, in ms. */
    private static final int POSITION_INTERVAL = 500;

    /** Length of the clip in seconds, set by the caller before a clip is opened. */
    public static float runningTime;
    /** Current playback position as a fraction of the clip, 0 to 1. */
    public static float position;
    /** Position, as a fraction, where the next clip playback starts. */
    public static float positionSaved;
    /** True while a clip plays, false while it is paused. */
    public static boolean playingSaved;
    /** Read by the clip player on 1001: true means leave the player screen. */
    public static boolean doBackOnStop;
    /** True once 1001 has been reported. Cleared when a player is created or by the caller. */
    public static boolean called;

    private static VideoViewer current;

    /** Size in px that fits the video into the area around the player, sent with 1002. */
    public int layoutW;
    public int layoutH;

    private Handler handler;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean autoStart;
    private int mode;
    private int videoWidth;
    private int videoHeight;
    private SurfaceHolder surfaceHolder;
    private final Handler positionHandler = new Handler(Looper.getMainLooper());

    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared) {
                updatePosition();
                sendEvent(EVENT_POSITION_CHANGED);
                positionHandler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public VideoViewer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    /**
     * Opens url and plays it once it is prepared. Mode 0 is the live preview; mode 1 is a
     * recorded clip, which starts at positionSaved and plays only while playingSaved is true.
     * autoStart false only prepares. cachingMs is the wanted network buffering; the platform
     * player chooses its own, so it is not used. Any running player is released first.
     */
    public void createPlayer(String url, boolean autoStart, int cachingMs, int mode) {
        releasePlayer();
        this.autoStart = autoStart;
        this.mode = mode;
        current = this;
        called = false;
        videoWidth = 0;
        videoHeight = 0;
        fitLayout();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared(mp);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (width > 0 && height > 0) {
                    videoWidth = width;
                    videoHeight = height;
                    fitLayout();
                    sendEvent(EVENT_LAYOUT_CHANGED);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (VideoViewer.this.mode == 1) {
                    position = 1f;
                    positionSaved = 0f;
                    playingSaved = false;
                }
                positionHandler.removeCallbacks(positionUpdater);
                reportStopped();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                positionHandler.removeCallbacks(positionUpdater);
                reportStopped();
                return true;
            }
        });
        try {
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
            reportStopped();
        }
    }

    /**
     * Stops and frees the player. Reports nothing, so it is safe to call from a 1001 handler.
     */
    public void releasePlayer() {
        positionHandler.removeCallbacks(positionUpdater);
        prepared = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
        if (current == this) {
            current = null;
        }
    }

    /**
     * Pauses the current clip and reports 1001, so a caller that cleared doBackOnStop can act on
     * the stop (for example save the clip) without leaving the screen.
     */
    public static void pause() {
        playingSaved = false;
        VideoViewer viewer = current;
        if (viewer == null || viewer.mediaPlayer == null) {
            return;
        }
        try {
            if (viewer.prepared) {
                viewer.updatePosition();
                positionSaved = position;
                viewer.mediaPlayer.pause();
            }
        } catch (Exception e) {
        }
        viewer.positionHandler.removeCallbacks(viewer.positionUpdater);
        viewer.sendEvent(EVENT_STATE_CHANGED);
        viewer.reportStopped();
    }

    /**
     * Resumes the current clip. Before it is prepared, it only marks the clip to start then.
     */
    public static void play() {
        playingSaved = true;
        VideoViewer viewer = current;
        if (viewer == null || viewer.mediaPlayer == null || !viewer.prepared) {
            return;
        }
        try {
            viewer.mediaPlayer.start();
        } catch (Exception e) {
            viewer.reportStopped();
            return;
        }
        viewer.sendEvent(EVENT_STATE_CHANGED);
        viewer.positionHandler.removeCallbacks(viewer.positionUpdater);
        viewer.positionHandler.post(viewer.positionUpdater);
    }

    /**
     * Seeks the current clip to fraction (0 to 1) of its length. Before the clip is prepared, the
     * fraction becomes the start position.
     */
    public static void setPosition(float fraction) {
        position = fraction;
        VideoViewer viewer = current;
        if (viewer == null || viewer.mediaPlayer == null || !viewer.prepared) {
            positionSaved = fraction;
            return;
        }
        try {
            viewer.mediaPlayer.seekTo((int) (fraction * viewer.getDurationMs()));
        } catch (Exception e) {
        }
        viewer.sendEvent(EVENT_POSITION_CHANGED);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(null);
            } catch (Exception e) {
            }
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        prepared = true;
        if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            fitLayout();
            sendEvent(EVENT_LAYOUT_CHANGED);
        }
        boolean start = autoStart;
        if (mode == 1) {
            if (runningTime <= 0 && mp.getDuration() > 0) {
                runningTime = mp.getDuration() / 1000f;
            }
            if (positionSaved > 0) {
                position = positionSaved;
                try {
                    mp.seekTo((int) (positionSaved * getDurationMs()));
                } catch (Exception e) {
                }
            }
            start = start && playingSaved;
        }
        if (start) {
            try {
                mp.start();
            } catch (Exception e) {
                reportStopped();
                return;
            }
            if (mode == 1) {
                positionHandler.post(positionUpdater);
            }
        }
        sendEvent(EVENT_STATE_CHANGED);
    }

    /**
     * Clip length in ms, from the player or else from runningTime.
     */
    private int getDurationMs() {
        int duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
        }
        if (duration <= 0) {
            duration = (int) (runningTime * 1000f);
        }
        return duration;
    }

    private void updatePosition() {
        int duration = getDurationMs();
        if (duration > 0) {
            try {
                position = Math.min(1f, mediaPlayer.getCurrentPosition() / (float) duration);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fits the video into the area around the player frame (this view's grandparent), or into
     * this view or the screen when that has no size yet. Without a known video size the whole
     * area is used.
     */
    private void fitLayout() {
        int boxW = 0;
        int boxH = 0;
        if (getParent() instanceof View && getParent().getParent() instanceof View) {
            View area = (View) getParent().getParent();
            boxW = area.getWidth();
            boxH = area.getHeight();
        }
        if (boxW <= 0 || boxH <= 0) {
            boxW = getWidth();
            boxH = getHeight();
        }
        if (boxW <= 0 || boxH <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            boxW = metrics.widthPixels;
            boxH = metrics.heightPixels;
        }
        if (videoWidth <= 0 || videoHeight <= 0) {
            layoutW = boxW;
            layoutH = boxH;
            return;
        }
        float scale = Math.min(boxW / (float) videoWidth, boxH / (float) videoHeight);
        layoutW = Math.round(videoWidth * scale);
        layoutH = Math.round(videoHeight * scale);
    }

    private void reportStopped() {
        called = true;
        sendEvent(EVENT_STOPPED);
    }

    private void sendEvent(int code) {
        if (handler != null) {
            Message msg = handler.obtainMessage(code);
            msg.arg1 = code;
            handler.sendMessage(msg);
        }
    }
}
