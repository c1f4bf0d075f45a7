// Stand-in for the danmaku library's DanmakuContext (master.flame.danmaku, not served): the
// display settings the fragment chains, and u, the factory of new comments. The view uses the
// speed, the row limit and the text drawer; the text style, merging, scale and overlap settings
// are taken and not kept.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {

    /** Creates comments; the view scrolls every type from right to left. */
    public static class Factory {
        public master.flame.danmaku.danmaku.model.d a(int type) {
            return new master.flame.danmaku.danmaku.model.d();
        }
    }

    public final Factory u = new Factory();

    public float scrollSpeedFactor = 1f;
    public i cacheStuffer = new i();
    public Map<Integer, Integer> maxLines = new HashMap<Integer, Integer>();

    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** Text style (2 stroked) with its values. */
    public DanmakuContext a(int style, float... values) {
        return this;
    }

    public DanmakuContext a(boolean duplicateMerging) {
        return this;
    }

    /** Below 1 the comments cross the screen more slowly. */
    public DanmakuContext b(float factor) {
        this.scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext a(float scale) {
        return this;
    }

    public DanmakuContext a(i stuffer, Object proxy) {
        this.cacheStuffer = stuffer;
        return this;
    }

    /** Most rows each comment type may use. */
    public DanmakuContext a(Map<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public DanmakuContext b(Map<Integer, Boolean> preventOverlapping) {
        return this;
    }
}
