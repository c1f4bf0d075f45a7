/*
 * Tests the user home page, for another user and for the signed-in user. `open` waits until the
 * header shows the expected nickname. `grid` finds a tab's video list by the `url` argument of its
 * fragment, and `videos` counts only real video entries in that grid. On another user's page,
 * following toggles the fan count both on screen and on the server, and the message button opens
 * the conversation. On the user's own page, those controls are hidden, the profile is opened, and
 * the works grid reloads when the player reports a delete.
 */
package com.jalmelio.video.presentation.mine.activities;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalmelio.authlib.AppTestState;
import com.jalmelio.authlib.ui.activities.ProfileActivity;
import com.jalmelio.netlib.request.RequestHelper;
import com.jalmelio.video.common.pojo.VideoListPOJO;
import com.jalmelio.video.common.view.videolist.VideoListAdapter;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.message.activities.DialogActivity;
import com.jalmelio.video.presentation.search.activity.SearchActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static aimoxiu.theme.zg.AppTestRunner.await;
import static com.jalmelio.authlib.AppTestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MineHomeActivityTest {

    static MineHomeActivity open(Intent intent, String nickname) {
        MineHomeActivity activity = Robolectric.buildActivity(MineHomeActivity.class, intent).setup().get();
        assertTrue(await(() -> nickname.equals(text(activity, R.id.mineHomeHeaderNickname))));
        return activity;
    }

    /** The video grid of the tab whose url has this action. */
    static RecyclerView grid(MineHomeActivity activity, String action) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, so a tab not yet created gives null.
            if (f.getView() != null && f.getArguments().getString("url").contains(action)) {
                return (RecyclerView) f.getView().findViewById(R.id.listContainer);
            }
        }
        return null;
    }

    static int videos(RecyclerView grid) {
        int n = 0;
        // A null grid counts zero, so an await on `videos` keeps polling instead of throwing
        // before the tab exists.
        for (int i = 0; grid != null && i < grid.getAdapter().getItemCount(); i++) {
            // Only VideoListItem entries are counted, so other adapter items such as a footer are
            // left out.
            if (((VideoListAdapter) grid.getAdapter()).getItemAt(i) instanceof VideoListPOJO.VideoListItem) n++;
        }
        return n;
    }

    @Test
    public void anotherUsersPageFollowsAndOpensMessages() {
        // This test runs as a different account, to view another user's page.
        AppTestState.signIn("tom", "tom123");
        // Row 1 of the search results is the user with this nickname; the tap gives the intent
        // that opens their page.
        Intent intent = SearchActivityTest.tapRow(SearchActivityTest.open(), 1, "莉莉");
        MineHomeActivity activity = open(intent, "莉莉");
        assertEquals("8 粉丝", text(activity, R.id.mineHomeHeaderFans));
        assertEquals("2 关注", text(activity, R.id.mineHomeHeaderFollows));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.navBar);
        assertEquals(3, tabs.getTabCount());
        assertEquals("作品", tabs.getTabAt(0).getText());
        assertTrue(await(() -> videos(grid(activity, "Works.List")) == 3));

        // The account already follows this user, so the first click unfollows, from 8 fans to 7.
        assertEquals("已关注", text(activity, R.id.mineHomeHeaderFollowText));
        activity.findViewById(R.id.mineHomeHeaderFollow).performClick();
        assertTrue(await(() -> "7 粉丝".equals(text(activity, R.id.mineHomeHeaderFans))));
        assertEquals("关注", text(activity, R.id.mineHomeHeaderFollowText));
        // A fresh page loads from the server, so the changed count shows the relation was changed
        // there.
        assertEquals("7 粉丝", text(open(intent, "莉莉"), R.id.mineHomeHeaderFans)); // the server's relation changed
        // Following again restores 8 fans, leaving the relation as it was found.
        activity.findViewById(R.id.mineHomeHeaderFollow).performClick();
        assertTrue(await(() -> "8 粉丝".equals(text(activity, R.id.mineHomeHeaderFans))));
        assertEquals("已关注", text(activity, R.id.mineHomeHeaderFollowText));
        assertEquals("8 粉丝", text(open(intent, "莉莉"), R.id.mineHomeHeaderFans));

        View message = activity.findViewById(R.id.homeMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The message link targets this user, with the colon URL-encoded as %3A.
        assertTrue(dialog.getStringExtra("url").endsWith("do=Message.Dialog&target=user%3A1002"));
    }

    @Test
    public void ownPageOpensTheProfileAndReloadsAfterADelete() {
        // Signs in as the page's own user through the mine tab; the header avatar opens that
        // user's home page.
        HomeActivity home = MineTab.open("lily", "lily123");
        home.findViewById(R.id.headerUserAvatar).performClick();
        MineHomeActivity activity = open(shadowOf(home).getNextStartedActivity(), "莉莉");
        assertEquals(View.GONE, activity.findViewById(R.id.mineHomeHeaderFollow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.homeMessage).getVisibility());
        activity.findViewById(R.id.mineHomeHeaderAvatar).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the profile sets `needsRefresh`, so the page reloads on return in case the
        // profile changed.
        assertTrue(activity.needsRefresh);

        // a cover opens the player for a result; the player deletes the video and says so
        assertTrue(await(() -> videos(grid(activity, "Works.List")) == 3));
        grid(activity, "Works.List").findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mine_video_bg).performClick();
        ShadowActivity.IntentForResult play = shadowOf(activity).getNextStartedActivityForResult();
        // The cover starts the player for a result with request code 30001.
        assertEquals(30001, play.requestCode);
        final Boolean[] deleted = new Boolean[1];
        // Deletes the video straight on the server, doing what the player would, and waits for the
        // answer.
        RequestHelper.request("https://api.example/user.php?do=Video.Del&id=v1", Boolean.class).subscribe(ok -> deleted[0] = ok);
        assertTrue(await(() -> deleted[0] != null));
        // Result code 30002 tells the page that a video was deleted; it reloads, and the grid
        // drops from three videos to two.
        shadowOf(activity).receiveResult(play.intent, 30002, null);
        assertTrue(await(() -> videos(grid(activity, "Works.List")) == 2));
    }
}
