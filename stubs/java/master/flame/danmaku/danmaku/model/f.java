// Stand-in for the danmaku library's timer (master.flame.danmaku, not served): the comment time
// DanmakuView hands its callback on each frame.
package master.flame.danmaku.danmaku.model;

public class f {
    public long currentTime;

    public f(long currentTime) {
        this.currentTime = currentTime;
    }
}
