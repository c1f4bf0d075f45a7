/*
 * Exercises the author and counts bar of the video player opened through the Player helper. The
 * first test taps the avatar, the viewer count and the like count, and checks which screen each
 * tap starts and with which URL extra. The second checks that liking while signed out only opens
 * the login screen. Once signed in, each tap changes the shown count at once and the server's
 * count soon after.
 */
package com.jalmelio.video.presentation.play.views;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.authlib.AppTestState;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.video.presentation.mine.activities.MineFansActivity;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.play.Player;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DanmakuInfoViewTest {

    @Test
    public void theAvatarOpensTheAuthorAndTheCountsTheViewersAndLikers() {
        VideoPlayerActivity player = Player.open("t1", 0);
        player.findViewById(R.id.play_author_img).performClick();
        // getNextStartedActivity takes intents off a queue, so each tap's intent is read right
        // after that tap, in order.
        Intent author = shadowOf(player).getNextStartedActivity();
        assertEquals(MineHomeActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("https://api.example/user.php?do=home&id=1002", author.getStringExtra("url"));

        player.findViewById(R.id.play_scan_num).performClick();
        Intent viewers = shadowOf(player).getNextStartedActivity();
        assertEquals(MineFansActivity.class.getName(), viewers.getComponent().getClassName());
        assertEquals("https://api.example/user.php?do=Video.ViewUser&id=v1", viewers.getStringExtra("url"));
        assertEquals("莉莉", viewers.getStringExtra("name"));

        player.findViewById(R.id.play_like_num).performClick();
        Intent likers = shadowOf(player).getNextStartedActivity();
        assertEquals("https://api.example/user.php?do=Video.LikeUser&id=v1", likers.getStringExtra("url"));
    }

    @Test
    public void likeAsksForSignInThenChangesTheServersCount() {
        VideoPlayerActivity player = Player.open("t3", 1);
        View like = player.findViewById(R.id.play_like);
        TextView count = (TextView) player.findViewById(R.id.play_like_num);
        like.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // The server count staying at zero shows the signed-out tap sent no like.
        assertEquals(0, Player.likes("v8"));

        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        like.performClick();
        // The label changes before the server answers, so it is checked without waiting, while the
        // server count is awaited.
        assertEquals("1 点赞", count.getText().toString());
        assertTrue(AppTestRunner.await(() -> Player.likes("v8") == 1));
        like.performClick();
        // Back at zero likes, the count label is hidden rather than showing zero.
        assertEquals(View.GONE, count.getVisibility());
        assertTrue(AppTestRunner.await(() -> Player.likes("v8") == 0));
    }
}
