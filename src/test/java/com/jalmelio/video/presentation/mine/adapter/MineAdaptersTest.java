/*
 * Checks Mine-section list pieces on a bare FragmentActivity: the spacing decoration's offsets in
 * a grid with mixed spans, the friends adapter's footer row and its message, and the tab adapter's
 * filtering of server tabs. Each test builds its own views and adapters on that activity.
 */
package com.jalmelio.video.presentation.mine.adapter;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmelio.video.common.fragment.VideosGridFragment;
import com.jalmelio.video.presentation.mine.fragment.MineH5Fragment;
import com.jalmelio.video.presentation.mine.pojo.MineHomePOJO;
import com.jalmelio.video.presentation.search.adapter.OnRcvScrollListenerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MineAdaptersTest {

    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void gridSpacingSplitsTheGapsBetweenColumns() {
        // The grid has three columns, and these spans pack into full rows, a full-width row, and
        // two uneven rows in opposite orders.
        final int[] spans = {1, 1, 1, 3, 2, 1, 1, 2}; // rows: 1 1 1 | 3 | 2 1 | 1 2
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spans[position];
            }
        });
        // A helper from another test builds a laid-out list of spans.length items on this manager.
        RecyclerView grid = OnRcvScrollListenerTest.list(activity, manager, spans.length, 0);
        grid.addItemDecoration(new GridSpacingDecoration(20, 3));
        // Spacing is 20 over 3 columns. The left inset is 20, 10 or 0 by the cell's first column,
        // the right inset 0, 10 or 20 by its last column, and every top is 10 with a bottom of 0.
        // So cell 4, spanning columns 0 to 1, gets left 20 and right 10, and the full-width cell 3
        // gets 20 on both sides.
        Rect[] expected = {new Rect(20, 10, 0, 0), new Rect(10, 10, 10, 0), new Rect(0, 10, 20, 0), new Rect(20, 10, 20, 0),
                new Rect(20, 10, 10, 0), new Rect(0, 10, 20, 0), new Rect(20, 10, 0, 0), new Rect(10, 10, 20, 0)};
        for (int i = 0; i < spans.length; i++) {
            Rect offsets = new Rect();
            // The layout manager sums the offsets of every decoration for the cell's view into
            // offsets.
            manager.calculateItemDecorationsForChild(grid.findViewHolderForAdapterPosition(i).itemView, offsets);
            assertEquals("cell " + i, expected[i], offsets);
        }
    }

    /**
     * Reads the message label of a footer row.
     */
    private static String footerText(View footer) {
        return ((TextView) footer.findViewById(R.id.footerText)).getText().toString();
    }

    @Test
    public void aFooterEnabledUnderShownItemsAppearsWithItsMessageAlsoInASecondFooterRow() {
        FriendsListAdapter adapter = new FriendsListAdapter(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // With empty data, the only child after enabling the footer must be the footer row.
        adapter.setData(new ArrayList<>());
        // Idling runs the pending layout so the list has children to count.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.setFooterEnabled(true);
        adapter.setFooterMessage("其余下载小伙伴还未登录");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("其余下载小伙伴还未登录", footerText(list.getChildAt(0)));
        // a second footer row made while the first is shown (as while it animates out) has its own view
        RecyclerView.ViewHolder second = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(second, 0);
        assertEquals("其余下载小伙伴还未登录", footerText(second.itemView));
        adapter.setFooterMessage("timeout");
        assertEquals("timeout", footerText(second.itemView));
    }

    @Test
    public void tabsKeepTheServersTypesAndDropUnknownOnesInARow() {
        // Gson parses leniently, so unquoted keys and single quotes are accepted. Of the five
        // tabs, the two unknown types in a row are dropped, and the other three keep the server's
        // order.
        MineHomePOJO home = new Gson().fromJson("{tabs:[{title:'作品',type:'MINE_VIDEO',url:'?do=Works.List'},{title:'a',type:'FOO'},"
                + "{title:'b',type:'BAR'},{title:'资料',type:'HTML',url:'https://videoapp.example/h5/page.php'},"
                + "{title:'喜欢',type:'GRID',url:'?do=Like.List'}]}", MineHomePOJO.class);
        MineTabAdapter adapter = new MineTabAdapter(activity.getSupportFragmentManager(), home.tabs);
        assertEquals(3, adapter.getCount());
        assertEquals("作品", adapter.getPageTitle(0));
        assertEquals("资料", adapter.getPageTitle(1));
        assertEquals("喜欢", adapter.getPageTitle(2));
        // MINE_VIDEO and GRID tabs both become the videos grid, and HTML becomes the H5 fragment.
        assertTrue(adapter.getItem(0) instanceof VideosGridFragment);
        assertTrue(adapter.getItem(1) instanceof MineH5Fragment);
        assertTrue(adapter.getItem(2) instanceof VideosGridFragment);
    }
}
