/*
 * Wraps one MediaPlayer at a time: setVideoPath releases the old player and prepares a new one
 * asynchronously, and the surface callbacks attach or detach the display whenever the surface
 * exists. MediaPlayer callbacks update currentState and are forwarded to the listeners set from
 * outside, while setState reports only entries into and exits from playing. All touches go to a
 * GestureDetector that turns them into tap, double-tap and left-swipe calls on the
 * PlayStateListener. start, pause and replay act only in a playback state, except that a start
 * during preparation is deferred.
 */
package com.jalmelio.video.presentation.play.views;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video through a MediaPlayer on this surface and reports the taps and swipes made on
 * it. Playback starts only on start(); a start() made while the player is still preparing takes
 * effect once it is prepared.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * The state moves from IDLE to PREPARING to PREPARED, then among PLAYING, PAUSED and
     * COMPLETED; onError sets ERROR, and release returns to IDLE.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    /**
     * Set when start is called during preparation; onPrepared consumes it, and pause, release and
     * onError clear it.
     */
    private boolean startWhenPrepared;
    private boolean looping;
    private String path;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private PlayStateListener playStateListener;

    private GestureDetector gestureDetector;

    public interface PlayStateListener {
        void onPlayStateChanged(boolean isPlay);

        /** A swipe from right to left. */
        void onGestureLeft();

        void onDoubleTap();

        /** A single tap that did not become a double tap. */
        void onTap();
    }

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // The minimum leftward travel in px for a swipe; for example, at density 2.0 it is 100 px.
        final int minSwipe = (int) (50 * context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (playStateListener != null) {
                    playStateListener.onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (playStateListener != null) {
                    playStateListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event can be null, and then no distance can be measured, so the fling is
                // not handled.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example with minSwipe 100: dx -120 and dy 30 count as a left swipe; dx -120 and
                // dy -150 do not, because the movement is more vertical.
                if (dx < -minSwipe && Math.abs(dx) > Math.abs(dy)) {
                    if (playStateListener != null) {
                        playStateListener.onGestureLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returns true, so the view keeps receiving the whole gesture; the detector's own
        // result is ignored.
        return true;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnPlayStateListener(PlayStateListener l) {
        playStateListener = l;
    }

    /**
     * When the completion listener has not started the video again, a looping view replays it.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Drops any current player and starts preparing the given path or URL.
     */
    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        // Frees any earlier player and resets the state to IDLE before a new one is made; with a
        // null path the view stays idle.
        release();
        if (path == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Without a surface yet, surfaceCreated attaches the display once the surface exists.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setScreenOnWhilePlaying(true);
        }
        try {
            mediaPlayer.setDataSource(com.jalmelio.netlib.api.TokenInterceptor.toServer(path));
            // Set before prepareAsync, so a start call made right away is deferred instead of
            // ignored.
            currentState = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failure to set the source or to begin preparing goes through onError, so the state
            // becomes ERROR and the outside error listener is told.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mediaPlayer != null && currentState == STATE_PREPARING) {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        // Cleared even before the player is prepared, so a pause cancels a pending start.
        startWhenPrepared = false;
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    /**
     * Plays again from the start.
     */
    public void replay() {
        if (isInPlaybackState()) {
            // Works from PAUSED or COMPLETED as well as while playing.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * True once the player is prepared and until it fails or is released.
     */
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void release() {
        startWhenPrepared = false;
        if (mediaPlayer != null) {
            // The player is reset and then released; a new setVideoPath is needed to play again.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
    }

    private void setState(int state) {
        // Example: PLAYING to PAUSED reports false, PAUSED to PLAYING reports true, and PAUSED to
        // COMPLETED reports nothing.
        boolean wasPlaying = currentState == STATE_PLAYING;
        currentState = state;
        boolean playing = state == STATE_PLAYING;
        if (wasPlaying != playing && playStateListener != null) {
            playStateListener.onPlayStateChanged(playing);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set directly rather than through setState, since leaving PREPARING never changes the
        // playing flag.
        currentState = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        // Cleared before calling start, which now finds a playback state and plays.
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // MediaPlayer also reports completion after an error it was not told was handled.
        if (currentState == STATE_ERROR) {
            return;
        }
        setState(STATE_COMPLETED);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
        // Checked after the listener runs: if the listener called start or replay, the state is
        // already PLAYING and no second replay happens.
        if (looping && currentState == STATE_COMPLETED) {
            replay();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(STATE_ERROR);
        startWhenPrepared = false;
        if (onErrorListener != null) {
            // The listener's return value goes back to MediaPlayer unchanged; false marks the
            // error as not handled.
            return onErrorListener.onError(mp, what, extra);
        }
        // With no listener, the error counts as handled.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns false without a listener, meaning the info was not handled.
        return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setScreenOnWhilePlaying(true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // Detaches the display from the destroyed surface without releasing the player;
            // surfaceCreated attaches the display again.
            mediaPlayer.setDisplay(null);
        }
    }
}
