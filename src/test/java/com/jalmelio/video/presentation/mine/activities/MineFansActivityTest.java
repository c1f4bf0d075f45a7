/*
 * Tests the user-list screen, which shows fans, follows, viewers and likers: its paging, a title
 * derived from the list address, and asking again for a page that failed. `rows` counts adapter
 * items other than the footer, view type 1. `open` builds the screen and waits for at least the
 * given number of rows. Paging is driven by scrolling the RecyclerView, so the screen height
 * decides when a next page is requested.
 */
package com.jalmelio.video.presentation.mine.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static aimoxiu.theme.zg.AppTestRunner.await;
import static com.jalmelio.video.common.fragment.ChannelFragmentsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MineFansActivityTest {

    /** Rows of users, the footer (view type 1) aside. */
    static int rows(MineFansActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Counts across the adapter, not the attached children, so rows scrolled off screen
            // still count.
            if (list.getAdapter().getItemViewType(i) != 1) n++;
        }
        return n;
    }

    static MineFansActivity open(Intent intent, int rows) {
        MineFansActivity activity = Robolectric.buildActivity(MineFansActivity.class, intent).setup().get();
        // At least, not exactly, since a next page may already have arrived when the wait ends.
        assertTrue(await(() -> rows(activity) >= rows));
        return activity;
    }

    static String title(MineFansActivity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    @Test
    public void fansOfAUserPageOnAndOpenAUser() {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MineHomeActivity.class).putExtra("uid", 1002);
        MineHomeActivity page = MineHomeActivityTest.open(home, "莉莉");
        page.findViewById(R.id.mineHomeHeaderFans).performClick();
        // The first page holds six fans.
        MineFansActivity activity = open(shadowOf(page).getNextStartedActivity(), 6);
        assertEquals("莉莉的粉丝", title(activity));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        // Scrolling to the sixth row asks for the next page, bringing the list to eight.
        list.scrollToPosition(5);
        assertTrue(await(() -> rows(activity) == 8));

        View first = row(list, 0);
        String nickname = ((TextView) first.findViewById(R.id.itemNickName)).getText().toString();
        // The tap target is the row's parentView; it opens that user's home page, and `open`
        // checks its header shows the same nickname.
        first.findViewById(R.id.parentView).performClick();
        MineHomeActivityTest.open(shadowOf(activity).getNextStartedActivity(), nickname);
    }

    @Test
    public void titleFollowsTheListsUrl() {
        // With no name, the title comes from the list action alone; with a name, the title is
        // built from it.
        String[][] cases = { // url, name, title, rows
                {"https://api.example/user.php?do=Relation.FansList&id=1001", null, "我的粉丝", "4"},
                {"https://api.example/user.php?do=Relation.FollowList&id=1002", "莉莉", "莉莉的关注", "2"},
                {"https://api.example/user.php?do=Video.ViewUser&id=v1", null, "观看", "4"},
                {"https://api.example/user.php?do=Video.LikeUser&id=v1", null, "点赞", "5"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineFansActivity.class).putExtra("url", c[0]).putExtra("name", c[1]);
            MineFansActivity activity = open(intent, Integer.parseInt(c[3]));
            assertEquals(c[2], title(activity));
            // An exact count, so each list fits in its pages and no more rows come after the wait.
            assertEquals(Integer.parseInt(c[3]), rows(activity));
        }
    }

    /** On a screen too short for a page, so the next one waits for a scroll. */
    @Test
    @Config(qualifiers = "h300dp")
    public void aPageThatFailedIsAskedForAgain() {
        // With the 300 dp height set in the config, six rows already fill the screen, so the
        // second page waits for a scroll.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineFansActivity.class).putExtra("url", "https://api.example/user.php?do=Relation.FansList&id=1002");
        MineFansActivity activity = open(intent, 6);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        // Inside this block the network is unreachable, so the page asked for by the scroll fails.
        AppTestRunner.unreachable(() -> { // the network is gone a moment
            list.scrollBy(0, 2000);
            // The adapter's private `footerMessage` is set once the failure has been handled.
            assertTrue(await(() -> ReflectionHelpers.getField(list.getAdapter(), "footerMessage") != null)); // the error came
        });
        assertEquals(6, rows(activity));
        // Scrolling up and back down reaches the end again, which asks for the failed page a
        // second time.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100);
        assertTrue(await(() -> rows(activity) == 8));
    }
}
