// Stand-in for the danmaku library's comment collection (master.flame.danmaku, not served).
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface m {
    void add(d danmaku);

    void clear();

    int size();

    /** The comments in time order. */
    List<d> items();
}
