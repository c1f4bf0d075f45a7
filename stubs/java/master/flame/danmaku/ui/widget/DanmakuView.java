// Stand-in for the danmaku library's DanmakuView (master.flame.danmaku, not served). The rendering
// engine is not rebuilt: the view keeps the comments added, runs their clock, and draws each one
// scrolling from right to left across it while its time is on screen. Names as the app calls them:
// a(parser, context) prepare, a(boolean) drawing cache, l() start, g() prepared, h() pause,
// i() resume, j() paused, a(long) seek, e() release, m() show, n() hide, a(item) add.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.a.c;
import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;
import master.flame.danmaku.danmaku.model.m;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DanmakuView extends View {

    /** Time a comment takes to cross the view at speed factor 1. */
    private static final long CROSS_TIME = 4000;

    private final c clock = new c();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<d> shownOnce = new HashSet<d>();
    private c.a_2 callback;
    private DanmakuContext danmakuContext;
    private m danmakus;
    private boolean prepared;
    private boolean visible = true;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(c.a_2 callback) {
        this.callback = callback;
    }

    /** Takes the parser's comments and the settings, then reports prepared. */
    public void a(a_2 parser, DanmakuContext context) {
        this.danmakuContext = context;
        this.danmakus = parser.getDanmakus();
        prepared = true;
        if (callback != null) {
            callback.b();
        }
    }

    public void a(boolean enableCache) {
        setDrawingCacheEnabled(enableCache);
    }

    public boolean g() {
        return prepared;
    }

    public void l() {
        clock.start();
        invalidate();
    }

    public void h() {
        clock.pause();
    }

    public void i() {
        clock.resume();
        invalidate();
    }

    public boolean j() {
        return clock.isPaused();
    }

    public void a(long ms) {
        clock.seek(ms);
        shownOnce.clear();
        invalidate();
    }

    public void e() {
        clock.stop();
        prepared = false;
        if (danmakus != null) {
            danmakus.clear();
        }
        shownOnce.clear();
    }

    public void m() {
        visible = true;
        invalidate();
    }

    public void n() {
        visible = false;
        invalidate();
    }

    public void a(d danmaku) {
        if (danmakus != null) {
            danmakus.add(danmaku);
            invalidate();
        }
    }

    public long getCurrentTime() {
        return clock.getTime();
    }

    /** The comments held, in time order. */
    public m getDanmakus() {
        return danmakus;
    }

    /** Whether comments are drawn (m() shows them, n() hides them). */
    public boolean isDanmakuVisible() {
        return visible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared || danmakus == null) {
            return;
        }
        long now = clock.getTime();
        if (visible) {
            float factor = danmakuContext.scrollSpeedFactor > 0 ? danmakuContext.scrollSpeedFactor : 1f;
            long duration = (long) (CROSS_TIME / factor);
            Integer maxRows = danmakuContext.maxLines.get(1);
            int rows = maxRows != null && maxRows > 0 ? maxRows : Integer.MAX_VALUE;
            List<d> items = danmakus.items();
            int row = 0;
            for (d item : items) {
                long age = now - item.getTime();
                if (age < 0 || age > duration) {
                    continue;
                }
                float width = danmakuContext.cacheStuffer.measure(item, paint);
                float lineHeight = paint.descent() - paint.ascent() + 2 * item.m;
                float left = getWidth() - (getWidth() + width) * age / (float) duration;
                float top = (row % rows) * lineHeight;
                danmakuContext.cacheStuffer.draw(item, canvas, left, top, paint);
                row++;
                if (callback != null && shownOnce.add(item)) {
                    callback.a(item);
                }
            }
        }
        if (callback != null) {
            callback.a(new f(now));
            callback.a();
        }
        if (clock.isRunning()) {
            postInvalidateDelayed(16);
        }
    }
}
