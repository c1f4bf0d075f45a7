/*
 * Checks that a RecyclerView scroll listener calls onLoadMore once when scrolling comes to rest
 * with the last item in view, and not at all when rest comes short of the end or the list is
 * empty. The check runs for linear, grid and staggered-grid layout managers. list() builds a real
 * RecyclerView under Robolectric with fixed-height rows and lays it out at an exact size.
 * loadsAfterScrollingTo hands that list to a fresh listener, plays it a scroll, a drag and an idle
 * state, and returns how many times onLoadMore ran.
 */
package com.jalmelio.video.presentation.search.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import aimoxiu.theme.zg.AppTestRunner;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class OnRcvScrollListenerTest {

    /** A list of `count` rows 100 high, laid out 300 x 500 and scrolled to `to`. */
    public static RecyclerView list(Activity activity, RecyclerView.LayoutManager manager, final int count, int to) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Each row is 100 px tall, so the 500 px list shows five rows, and the grids show
                // five rows of three items.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // scrollToPosition only records a target that a later layout applies. The first pass gives
        // the list its size and first layout, and the second pass moves it to `to`, so the
        // returned list already sits at that position without a further frame.
        for (int pass = 0; pass < 2; pass++) {
            list.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(500, EXACTLY));
            list.layout(0, 0, 300, 500);
            list.scrollToPosition(to);
        }
        return list;
    }

    /**
     * The activity only supplies a context for the RecyclerView and its rows; no list is ever
     * attached to its window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private int loads;

    private int loadsAfterScrollingTo(RecyclerView.LayoutManager manager, int count, int to) {
        RecyclerView list = list(activity, manager, count, to);
        // The count is reset here because one test method calls this several times on the same
        // instance.
        loads = 0;
        OnRcvScrollListener listener = new OnRcvScrollListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        };
        // The listener methods are called directly, not through RecyclerView's dispatch: a 10 px
        // downward scroll first, then a drag that ends in the idle state.
        listener.onScrolled(list, 0, 10);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        return loads;
    }

    @Test
    public void asksForMoreOnlyAtRestAtTheEnd() {
        // 5 rows fit: linear 30 rows, grid and staggered 3 columns of 90
        assertEquals(1, loadsAfterScrollingTo(new LinearLayoutManager(null), 30, 29));
        assertEquals(0, loadsAfterScrollingTo(new LinearLayoutManager(null), 30, 10));
        // 90 items in 3 columns make 30 rows, so position 89 is in the last row, while position 30
        // is in row 10, far from the end.
        assertEquals(1, loadsAfterScrollingTo(new GridLayoutManager(null, 3), 90, 89));
        assertEquals(0, loadsAfterScrollingTo(new GridLayoutManager(null, 3), 90, 30));
        assertEquals(1, loadsAfterScrollingTo(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL), 90, 89));
        assertEquals(0, loadsAfterScrollingTo(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL), 90, 30));
        // An empty adapter laid out at position 0 must not count as reaching the end.
        assertEquals(0, loadsAfterScrollingTo(new LinearLayoutManager(null), 0, 0)); // empty
    }
}
