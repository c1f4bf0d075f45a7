/*
 * Drives the liked-videos grid under the app's Robolectric test runner. One test reaches the grid
 * from the signed-in Mine tab, pages it to its end and checks the player intent that a cover tap
 * builds. The other opens the grid directly by intent, then sends new intents to the same activity
 * to check paging across lists and retrying a failed page. Every check polls with await until the
 * grid reaches a video count, because pages arrive asynchronously.
 */
package com.jalmelio.video.presentation.mine.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static aimoxiu.theme.zg.AppTestRunner.await;
import static com.jalmelio.video.common.fragment.ChannelFragmentsTest.row;
import static com.jalmelio.video.presentation.mine.activities.MineHomeActivityTest.videos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MineLikeActivityTest {

    @Test
    public void likedVideosPageOnAndOpenThePlayer() {
        HomeActivity home = MineTab.open("demo_user", "YOUR_PASSWORD");
        home.findViewById(R.id.mineLike).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The click only records the intent, so the activity is built from it here and receives
        // the same extras the home screen set.
        MineLikeActivity activity = Robolectric.buildActivity(MineLikeActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.listContainer);
        // Six or more videos mark the first page as loaded. Scrolling to the last item then asks
        // for more, and a count of exactly seven means the whole list is shown.
        assertTrue(AppTestRunner.await(() -> videos(grid) >= 6));
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(AppTestRunner.await(() -> videos(grid) == 7));

        // The first row's cover is tapped. The started intent must target the player, carry a url
        // ending in that video's info query, and carry a parcelable video whose image url ends
        // with its cover path.
        row(grid, 0).findViewById(R.id.mine_video_bg).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("do=Video.Info&id=v2"));
        assertTrue(((UniversalImagePOJO) play.getParcelableExtra("video")).url.endsWith("/files/img/64b5f6.png"));
    }

    /** On a screen that shows 9 to 12 covers, so the first page of 12 asks for no more until scrolled. */
    @Test
    @Config(qualifiers = "h300dp")
    public void aNewListPagesOnItsOwnAndAFailedPageIsAskedForAgain() {
        String hot = "https://videoapp.example/user.php?do=Video.Hot&num=12";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MineLikeActivity.class).putExtra("url", hot);
        ActivityController<MineLikeActivity> c = Robolectric.buildActivity(MineLikeActivity.class, open).setup();
        RecyclerView grid = (RecyclerView) c.get().findViewById(R.id.listContainer);
        // On the short screen the first page of twelve stays at 12 until the test scrolls.
        assertTrue(await(() -> videos(grid) == 12));
        // a list with no next page: the earlier list's next page is not added to it
        c.newIntent(new Intent().putExtra("url", "https://videoapp.example/user.php?do=Works.List&uid=1002"));
        assertTrue(await(() -> "(°ㅂ°\u00a0 )没有内容啦".equals(ShadowToast.getTextOfLatestToast())));
        // Only the three videos of the works list remain after its end-of-content toast.
        assertEquals(3, videos(grid));
        // a list after that one's end pages on, and a page that failed is asked for again
        c.newIntent(new Intent().putExtra("url", hot));
        // Reopening the paged list resets it to its first twelve.
        assertTrue(await(() -> videos(grid) == 12));
        // The scroll to the bottom asks for a page while the network is unreachable, and the
        // footer spinner must hide again afterwards.
        AppTestRunner.unreachable(() -> { // the network is gone a moment
            grid.scrollBy(0, 2000);
            assertTrue(await(() -> grid.findViewById(R.id.footerProgress).getVisibility() == View.GONE));
        });
        // Scrolling up and back down once the network returns asks for the failed page again; 17
        // is the first 12 plus the 5 of that page.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100);
        assertTrue(await(() -> videos(grid) == 17));
    }
}
