/*
 * Drives the home screen's channel pages through its ViewPager. list() takes a page's fragment
 * from TabPagerAdapter and waits until its RecyclerView holds items. row() scrolls a position into
 * view and idles the main looper so that the position has a view holder. The tests cover the feed
 * page 1 with its top card, row taps and pull to refresh, and the follow page 2 and local page 3
 * after sign-in. They also cover a next page loaded when the first page is shorter than a tall
 * screen, and the hot grid page 0 paging by its next link until the server has no more.
 */
package com.jalmelio.video.common.fragment;

import static com.jalmelio.authlib.AppTestState.signIn;
import static com.jalmelio.video.common.swipe.RefreshLayoutTest.pull;
import static com.jalmelio.video.common.swipe.RefreshLayoutTest.release;
import static com.jalmelio.video.presentation.home.HomeActivityTest.opened;
import static com.jalmelio.video.presentation.home.HomeActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmelio.video.card.pojo.HomeCardPOJO;
import com.jalmelio.video.card.pojo.ListTopPOJO;
import com.jalmelio.video.card.view.CardHeaderView;
import com.jalmelio.video.card.view.CardViewTop;
import com.jalmelio.video.common.adapter.TabPagerAdapter;
import com.jalmelio.video.common.pojo.VideoListPOJO;
import com.jalmelio.video.common.view.StaggeredMainView;
import com.jalmelio.video.common.view.videolist.VideoListAdapter;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.home.view.HomeFeedItemView;
import com.jalmelio.video.presentation.home.view.HomeFollowItemView;
import com.jalmelio.video.presentation.home.view.HomeLocalItemView;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.jalmelio.video.presentation.search.activity.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

/** The home channels' pages: the staggered feeds (StaggeredFragment) and the video grid (VideosGridFragment). */
@RunWith(AppTestRunner.class)
public class ChannelFragmentsTest {

    /** The list of a home channel's page, once its first answer is shown. */
    private static RecyclerView list(HomeActivity a, int page) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_viewpager);
        // The fragment comes from the adapter for the given page index, and its view holds the
        // list.
        View view = ((TabPagerAdapter) pager.getAdapter()).getOrCreateFragment(page).getView();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.listContainer);
        // The list is only returned once the first answer has given it at least one item.
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() > 0));
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lays the position out; without this,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void theFeedShowsItsCardsOpensTheVideoAndItsTopicAndRefreshesOnAPull() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = list(a, 1);
        // the top topic's card, then the first page of videos
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(row(list, 0) instanceof CardViewTop);
        assertTrue(row(list, 1) instanceof HomeFeedItemView);
        tap(row(list, 1));
        // Tapping the row opens the player with the video's info link and the video itself as an
        // extra.
        assertNotNull(opened(a, VideoPlayerActivity.class, "/json.php?do=Video.Info&id=v1").getParcelableExtra("video"));
        tap(row(list, 1).findViewById(R.id.home_topic));
        opened(a, TopicDetailActivity.class, "/json.php?do=Topic.Detail&id=t1");
        // the card and the row bound again to copies without a target open nothing
        Gson gson = new Gson();
        // A JSON round trip makes a copy, so clearing targetUri does not touch the object the card
        // was first bound to.
        ListTopPOJO top = gson.fromJson(gson.toJson((Object) ReflectionHelpers.getField(row(list, 0), "topData")), ListTopPOJO.class);
        top.targetUri = null;
        ((CardViewTop) row(list, 0)).bindTop(top);
        tap(row(list, 0).findViewById(R.id.cardImage));
        // The adapter's items list is changed in place; its index 0 backs adapter position 1,
        // because position 0 is the top card.
        List<HomeCardPOJO> items = ReflectionHelpers.getField(list.getAdapter(), "items");
        items.set(0, gson.fromJson(gson.toJson(items.get(0)), HomeCardPOJO.class));
        items.get(0).targetUri = null;
        // bindViewHolder is called directly so that the row shows the copy without the adapter
        // being notified.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(1), 1);
        tap(row(list, 1));
        // Neither tap starts an activity when its target is null.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Scrolls back to the top so that the pull starts at the head of the list.
        row(list, 0);
        StaggeredMainView feed = (StaggeredMainView) list.getParent();
        TextView status = (TextView) feed.findViewById(R.id.statusText);
        // A pull followed by a release starts the refresh; the status text changes to the found
        // message once the new answer arrives.
        pull(feed, true);
        release(feed);
        assertTrue(AppTestRunner.await(() -> "找到了（｡ò ∀ ó｡）".equals(status.getText().toString())));
        // Still 7 after the refresh, so the page was replaced rather than appended, which would
        // have given 14.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void theFollowAndLocalChannelsShowTheirItemsAndAnAuthorOpensHisPage() {
        // Sign-in comes before home is built, so the follow channel is among the pages.
        signIn("demo_user", "YOUR_PASSWORD");
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Page 2 is the follow channel: a header card, then the followed videos.
        RecyclerView follow = list(a, 2);
        assertTrue(row(follow, 0) instanceof CardHeaderView);
        View first = row(follow, 1);
        assertTrue(first instanceof HomeFollowItemView);
        // The time is shown relative to now, as ten minutes ago.
        assertEquals("10分钟前", text(first));
        tap(first.findViewById(R.id.home_author));
        opened(a, MineHomeActivity.class, "/user.php?do=home&id=1002");

        RecyclerView local = list(a, 3);
        assertTrue(row(local, 0) instanceof HomeLocalItemView);
        // The local rows show their distance: 0 m for the first item and 0.3 km for the second.
        assertEquals("0 m", text(row(local, 0)));
        assertEquals("0.3 km", text(row(local, 1)));
    }

    /**
     * The h2000dp qualifier makes the screen 2000dp tall, so the first page of 7 items does not
     * fill it.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aFeedWhoseFirstPageIsShorterThanTheScreenLoadsItsNextPage() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView feed = list(a, 1);
        // More than 7 items shows that a second page was loaded without any scrolling.
        assertTrue(AppTestRunner.await(() -> feed.getAdapter().getItemCount() > 7));
    }

    private static boolean loading(RecyclerView grid) {
        // Reads the loading flag of the grid's parent, which stays true while a page request is in
        // flight.
        return ReflectionHelpers.<Boolean>getField(grid.getParent(), "loading");
    }

    @Test
    public void theHotGridPagesThroughNextAndATapOpensThePlayer() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = list(a, 0);
        VideoListAdapter videos = (VideoListAdapter) grid.getAdapter();
        // scrolled to its end, the grid asks for meta.next until the server has no more
        assertTrue(AppTestRunner.await(() -> {
            // Scrolls down only while no request is in flight, so scrolls do not pile up during a
            // load.
            if (!loading(grid)) grid.scrollBy(0, 10000);
            return videos.getItemCount() == 17; // the public videos of stubs/server/data.json
        }));
        Set<String> ids = new HashSet<>();
        // Seventeen distinct ids show that no page was added twice.
        for (int i = 0; i < 17; i++) ids.add(((VideoListPOJO.VideoListItem) videos.getItemAt(i)).id);
        assertEquals(17, ids.size());
        // a next page that fails for want of the network leaves the grid free to ask again
        ReflectionHelpers.setField(grid.getParent(), "nextUrl", "http://127.0.0.1:1/user.php?do=Video.Hot&page=9");
        // A small scroll up and back down reaches the end again and starts the request.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100);
        assertTrue(loading(grid));
        // Once the request fails, loading returns to false, so the grid is free to ask again.
        assertTrue(AppTestRunner.await(() -> !loading(grid)));

        tap(row(grid, 0).findViewById(R.id.mine_video_bg));
        String top = ((VideoListPOJO.VideoListItem) videos.getItemAt(0)).id;
        // The grid's first item opens in the player by its id, with the video passed as an extra.
        assertTrue(opened(a, VideoPlayerActivity.class, "do=Video.Info&id=" + top).hasExtra("video"));
    }
}
