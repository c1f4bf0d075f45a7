// Stand-in for the danmaku library's comment item (master.flame.danmaku, not served), with the
// fields as the app's code names them: b_3 text, m padding, k text size, f text colour, i shadow
// colour, l border colour (0 for none), n priority; d(long) sets its time.
package master.flame.danmaku.danmaku.model;

public class d {
    public CharSequence b_3;
    public int m;
    public float k;
    public int f;
    public int i;
    public int l;
    public int n;

    private long time;

    public void d(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
