/*
 * Drives the player's more menu through Player.menu, which gives the listed titles and taps the
 * named one, then checks both the menu and the server's state. A viewer's menu offers share,
 * follow and report. The owner's menu has share, publish, delete and contribute items, and their
 * titles change with each step. Server effects are polled with Player.api inside
 * AppTestRunner.await because the requests finish in the background.
 */
package com.jalmelio.video.presentation.play.views;

import aimoxiu.theme.zg.AppTestRunner;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.jalmelio.share.pojo.SharePOJO;
import com.jalmelio.share.ui.BaseShareActivity;
import com.jalmelio.video.presentation.play.Player;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.jalmelio.video.presentation.publish.activities.ContributeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalmelio.video.presentation.play.Player.menu;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MoreMenuPopupTest {

    @Test
    public void aViewerSharesFollowsUnfollowsAndReports() {
        VideoPlayerActivity player = Player.openSignedIn("t3", 1);
        // The titles are captured before the tap, so each later call shows the state left by the
        // previous tap.
        assertEquals(List.of("分享", "关注", "举报"), menu(player, "分享"));
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(BaseShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://videoapp.example/h5/page.php?do=Share&id=v8", ((SharePOJO) share.getParcelableExtra("SHAREPOJO")).getShareUrl());

        menu(player, "关注");
        // The follow relation is polled because the request completes asynchronously.
        assertTrue(AppTestRunner.await(() -> follows(1001, 1004)));
        assertEquals(List.of("分享", "取消关注", "举报"), menu(player, "取消关注"));
        assertTrue(AppTestRunner.await(() -> !follows(1001, 1004)));

        menu(player, "举报");
        assertTrue(AppTestRunner.await(player::isFinishing));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // The report list is read with a token from a separate admin login through the API, and
        // its first entry must be the reported video.
        String admin = Player.api("https://auth.example/user.php?do=Accounts.Login.Jalmelio&username=admin&password=admin123")
                .getAsJsonObject().get("token").getAsString();
        assertEquals("v8", Player.api("https://api.example/user.php?do=Admin.Reported&token=" + admin)
                .getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void theOwnerMakesItPrivateAndPublicWithdrawsItAndContributesIt() {
        VideoPlayerActivity player = Player.openSignedIn("t2", 1);
        assertEquals(List.of("分享", "取消公开", "删除", "取消投稿"), menu(player, "取消公开"));
        // Player.api gives null for the video's info while it is private, and non-null again once
        // it is public.
        assertTrue(AppTestRunner.await(() -> Player.api(PLAY_V6) == null));
        assertEquals(List.of("分享", "公开", "删除", "取消投稿"), menu(player, "公开"));
        assertTrue(AppTestRunner.await(() -> Player.api(PLAY_V6) != null));

        menu(player, "取消投稿");
        // Withdrawal is confirmed when the topic's detail no longer contains the video id.
        assertTrue(AppTestRunner.await(() -> !Player.api("https://search.example/json.php?do=Topic.Detail&id=t2").toString().contains("\"v6\"")));
        assertEquals(List.of("分享", "取消公开", "删除", "投稿"), menu(player, "投稿"));
        Intent contribute = shadowOf(player).getNextStartedActivity();
        assertEquals(ContributeActivity.class.getName(), contribute.getComponent().getClassName());
        // The contribute item starts ContributeActivity carrying this video's join URL.
        assertEquals("https://api.example/user.php?do=Video.Join&id=v6", contribute.getStringExtra("url"));
    }

    @Test
    public void deletingFinishesThePlayerWithItsResult() {
        VideoPlayerActivity player = Player.openSignedIn("t2", 1);
        menu(player, "删除");
        assertTrue(AppTestRunner.await(player::isFinishing));
        // After a delete, the player finishes with result code 30002 for the screen that opened
        // it, and the video's info is gone from the server.
        assertEquals(30002, shadowOf(player).getResultCode());
        assertNull(Player.api(PLAY_V6));
    }

    private static final String PLAY_V6 = "https://videoapp.example/json.php?do=Video.Info&id=v6";

    /**
     * Scans the fan's follow list for uid and returns true on the first match, false if none
     * matches.
     */
    private static boolean follows(int fan, int uid) {
        for (JsonElement u : Player.api("https://api.example/user.php?do=Relation.FollowList&id=" + fan).getAsJsonObject().getAsJsonArray("list")) {
            if (u.getAsJsonObject().get("uid").getAsInt() == uid) return true;
        }
        return false;
    }
}
