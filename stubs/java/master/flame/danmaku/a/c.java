// Stand-in for the danmaku (on-screen comment) library's draw handler (master.flame.danmaku, not
// served): the comment clock that DanmakuView runs on, and the callback the view reports to.
package master.flame.danmaku.a;

import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;

public class c {

    /**
     * What the view reports: a(f) the clock on each drawn frame, a() a frame drawn, a(d) a comment
     * first shown, b() the view prepared.
     */
    public interface a_2 {
        void a(f timer);

        void a();

        void a(d danmaku);

        void b();
    }

    private boolean started;
    private boolean paused;
    private long base;
    private long pausedAt;

    public void start() {
        started = true;
        paused = false;
        base = SystemClock.uptimeMillis();
    }

    public void pause() {
        if (started && !paused) {
            pausedAt = getTime();
            paused = true;
        }
    }

    public void resume() {
        if (started && paused) {
            base = SystemClock.uptimeMillis() - pausedAt;
            paused = false;
        }
    }

    public void seek(long ms) {
        if (paused) {
            pausedAt = ms;
        } else {
            base = SystemClock.uptimeMillis() - ms;
        }
    }

    public void stop() {
        started = false;
        paused = false;
    }

    public boolean isRunning() {
        return started && !paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Milliseconds of comment time: 0 before start, frozen while paused. */
    public long getTime() {
        if (!started) {
            return 0;
        }
        return paused ? pausedAt : SystemClock.uptimeMillis() - base;
    }
}
