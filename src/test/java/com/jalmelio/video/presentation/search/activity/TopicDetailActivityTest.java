/*
 * Opens a topic's detail page the way a user does, from a search row. It checks the header, the
 * three-column grid, paging at the grid's end, and the tap that opens the player. Paging is tried
 * first with the server unreachable, where the activity's loading field must be set and then
 * cleared. It is then tried again with the server reachable, when the seventh work is added.
 */
package com.jalmelio.video.presentation.search.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static aimoxiu.theme.zg.AppTestRunner.await;
import static com.jalmelio.authlib.AppTestState.text;
import static com.jalmelio.video.common.fragment.ChannelFragmentsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TopicDetailActivityTest {

    @Test
    public void topicGridPagesAndOpensThePlayer() {
        Intent intent = SearchActivityTest.tapRow(SearchActivityTest.open(), 0, "萌宠日常");
        TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.listView);
        // The first page holds six works while the header counts seven, which leaves one for the
        // next page.
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 6));
        assertEquals("萌宠日常", text(activity, R.id.tvName));
        assertEquals("萌宠日常", text(activity, R.id.toolbarTitle));
        assertEquals("7 个作品", text(activity, R.id.tvCount));
        assertEquals(3, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // a fling that comes to rest at the grid's end, first while the server is out of reach
        AppTestRunner.unreachable(() -> {
            fling(grid);
            // loading is read by reflection, and it must already be set right after the fling.
            assertTrue(ReflectionHelpers.<Boolean>getField(activity, "loading"));
            // A failed page must clear loading again so that a later fling can retry.
            assertTrue(await(() -> !ReflectionHelpers.<Boolean>getField(activity, "loading")));
        });
        fling(grid);
        assertTrue(await(() -> grid.getAdapter().getItemCount() == 7));

        row(grid, 0).findViewById(R.id.iv_recommend).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("do=Video.Info&id=v1"));
        // The player also receives the cover image as a parcel, not just the info URL.
        assertTrue(((UniversalImagePOJO) play.getParcelableExtra("video")).url.endsWith("/files/img/f06292.png"));
    }

    /**
     * Jumps near the end and lets the layout settle, then starts and stops a one-pixel scroll so
     * the grid comes to rest at its end.
     */
    private static void fling(RecyclerView grid) {
        grid.scrollToPosition(5);
        await(() -> true);
        grid.smoothScrollBy(0, 1);
        grid.stopScroll();
    }
}
