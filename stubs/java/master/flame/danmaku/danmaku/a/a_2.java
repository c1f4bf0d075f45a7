// Stand-in for the danmaku library's comment parser base (master.flame.danmaku, not served): a
// subclass's a() builds the comment list that DanmakuView shows.
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.m;

public abstract class a_2 {

    private m danmakus;

    protected abstract m a();

    /** The parsed list, built once. */
    public m getDanmakus() {
        if (danmakus == null) {
            danmakus = a();
        }
        return danmakus;
    }
}
