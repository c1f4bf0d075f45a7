// Stand-in for the danmaku library's DanmakuContext (master.flame.danmaku, not served): the
// display settings the fragment chains, and u, the factory of new comments.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {

    /** Creates comments of a type (1 scrolls from right to left). */
    public static class Factory {
        public master.flame.danmaku.danmaku.model.d a(int type) {
            return new master.flame.danmaku.danmaku.model.d(type);
        }
    }

    public final Factory u = new Factory();

    public int style;
    public float[] styleValues;
    public boolean duplicateMerging;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public i cacheStuffer = new i();
    public Map<Integer, Integer> maxLines = new HashMap<Integer, Integer>();
    public Map<Integer, Boolean> preventOverlapping = new HashMap<Integer, Boolean>();

    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** Text style (2 stroked) with its values. */
    public DanmakuContext a(int style, float... values) {
        this.style = style;
        this.styleValues = values;
        return this;
    }

    public DanmakuContext a(boolean duplicateMerging) {
        this.duplicateMerging = duplicateMerging;
        return this;
    }

    /** Below 1 the comments cross the screen more slowly. */
    public DanmakuContext b(float factor) {
        this.scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext a(float scale) {
        this.scaleTextSize = scale;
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
        this.preventOverlapping = preventOverlapping;
        return this;
    }
}
