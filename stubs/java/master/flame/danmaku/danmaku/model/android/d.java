// Stand-in for the danmaku library's comment list (master.flame.danmaku, not served): keeps the
// comments added, ordered by their time.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.m;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d implements m {

    private final List<master.flame.danmaku.danmaku.model.d> list =
            new ArrayList<master.flame.danmaku.danmaku.model.d>();

    @Override
    public synchronized void add(master.flame.danmaku.danmaku.model.d danmaku) {
        int at = list.size();
        while (at > 0 && list.get(at - 1).getTime() > danmaku.getTime()) {
            at--;
        }
        list.add(at, danmaku);
    }

    @Override
    public synchronized void clear() {
        list.clear();
    }

    @Override
    public synchronized int size() {
        return list.size();
    }

    @Override
    public synchronized List<master.flame.danmaku.danmaku.model.d> items() {
        return Collections.unmodifiableList(new ArrayList<master.flame.danmaku.danmaku.model.d>(list));
    }
}
