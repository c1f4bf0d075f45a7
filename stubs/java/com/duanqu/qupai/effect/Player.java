// Stand-in for the video SDK's editor Player (not served). Decoding is not rebuilt: the player
// keeps the playback clock of the project (looping at its end), tells its listener when it starts
// and stops, and draws the project's frame at the current time on the preview surface when the
// device can decode one.
package com.duanqu.qupai.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class Player {

    public interface OnPlayStateChangeListener {
        void onPlayStateChanged(boolean working);
    }

    private static final long TICK_MS = 40;

    private final EditorService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayStateChangeListener listener;
    private SurfaceHolder surfaceHolder;
    private boolean playing;
    private float position;
    private float duration;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            position += (now - lastTick) / 1000f;
            lastTick = now;
            if (duration > 0 && position >= duration) {
                position = 0;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    Player(EditorService service) {
        this.service = service;
        updateDuration();
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                drawFrame();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                drawFrame();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isVideoPlayStopped() {
        return !playing;
    }

    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        handler.postDelayed(tick, TICK_MS);
        if (listener != null) {
            listener.onPlayStateChanged(true);
        }
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        drawFrame();
        if (listener != null) {
            listener.onPlayStateChanged(false);
        }
    }

    /** Plays from second s. */
    public void startAt(float s) {
        position = clamp(s);
        lastTick = SystemClock.uptimeMillis();
        start();
    }

    /** Stops at second s. */
    public void stopAt(float s) {
        position = clamp(s);
        if (playing) {
            stop();
        } else {
            drawFrame();
        }
    }

    /** Takes up the project's current state (length, effects). */
    public void updatePlayer() {
        updateDuration();
        position = clamp(position);
    }

    /** Project length in seconds. */
    public float getDuration() {
        return duration;
    }

    /** Playback position in seconds. */
    public float getCurrentPosition() {
        return position;
    }

    void release() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    private void updateDuration() {
        duration = service.getProject().getDurationNano() / 1000000000f;
    }

    private float clamp(float s) {
        if (s < 0 || duration <= 0) {
            return 0;
        }
        return Math.min(s, duration);
    }

    private void drawFrame() {
        final SurfaceHolder holder = surfaceHolder;
        if (holder == null) {
            return;
        }
        final long timeMs = (long) (position * 1000);
        new Thread("player-frame") {
            @Override
            public void run() {
                Bitmap frame = service.getThumbnailFetcher().fetchThumbnail(timeMs);
                try {
                    Canvas canvas = holder.lockCanvas();
                    if (canvas == null) {
                        return;
                    }
                    canvas.drawColor(Color.BLACK);
                    if (frame != null) {
                        canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    }
                    holder.unlockCanvasAndPost(canvas);
                } catch (RuntimeException ignored) {
                    // the surface went away while drawing
                } finally {
                    if (frame != null) {
                        frame.recycle();
                    }
                }
            }
        }.start();
    }
}
