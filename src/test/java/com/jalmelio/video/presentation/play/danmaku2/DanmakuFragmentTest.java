/*
 * Checks the player's comment overlay. It covers comments loaded at their times, sending a comment
 * as a signed-in user, the keyboard listener count across relayouts, and the on/off switch
 * carrying over to the next player. The shown helper writes each loaded comment as its time and
 * then its text, so the lists compare as plain strings.
 */
package com.jalmelio.video.presentation.play.danmaku2;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalmelio.authlib.AppTestState;
import com.jalmelio.authlib.ui.activities.LoginActivity;
import com.jalmelio.video.presentation.play.Player;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DanmakuFragmentTest {

    @Test
    public void showsTheVideosCommentsEachAtItsTime() {
        VideoPlayerActivity player = Player.open("t1", 0);
        DanmakuView comments = (DanmakuView) player.findViewById(R.id.danmaku_view);
        // The video has three comments, listed here with their times in ms.
        assertTrue(AppTestRunner.await(() -> comments.getDanmakus().size() == 3));
        assertEquals(List.of("1200 好可爱", "3500 猫：这是什么", "6000 哈哈哈哈"), shown(comments));
    }

    @Test
    public void aSentCommentShowsAtOnceAndReachesTheServer() {
        VideoPlayerActivity player = Player.open("t1", 0);
        // While signed out, the comment button opens the login screen instead of the input.
        player.findViewById(R.id.danmaku_bt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        DanmakuView comments = (DanmakuView) player.findViewById(R.id.danmaku_view);
        // After sign-in the three comments are awaited again before sending.
        assertTrue(AppTestRunner.await(() -> comments.getDanmakus().size() == 3));
        // Two seconds of play set the current time, so the sent comment is stamped 2000.
        Player.idle(2000);
        player.findViewById(R.id.danmaku_bt).performClick();
        // Opening the input pauses the video, and sending resumes it.
        assertFalse(Player.device.isPlaying());
        ((EditText) player.findViewById(R.id.danmaku_text)).setText("好看 & #1");
        player.findViewById(R.id.danmaku_send).performClick();

        // The sent comment shows locally at once.
        assertTrue(shown(comments).contains("2000 好看 & #1"));
        assertTrue(Player.device.isPlaying());
        // The server's list must then hold the comment with the sender's uid and the 2000 ms time.
        assertTrue(AppTestRunner.await(() -> Player.api("https://videoapp.example/json.php?do=Danmaku.List&id=v1").toString()
                .contains("{\"desc\":\"好看 & #1\",\"uid\":\"1001\",\"currentTime\":2000}")));
    }

    @Test
    public void measuringAgainAddsNoKeyboardListener() {
        View root = Player.open("t1", 0).findViewById(R.id.root);
        // The ViewTreeObserver's global layout listener list is read by reflection so the
        // listeners can be counted.
        Object listeners = ReflectionHelpers.getField(root.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        int before = ReflectionHelpers.callInstanceMethod(listeners, "size");
        // Three relayouts at 1080 by 1920 must leave the count unchanged, so measuring never
        // registers another keyboard listener.
        for (int i = 0; i < 3; i++) {
            root.requestLayout();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        }
        assertEquals(before, (int) ReflectionHelpers.callInstanceMethod(listeners, "size"));
    }

    @Test
    public void theCommentsSwitchIsKeptForTheNextVideo() {
        VideoPlayerActivity player = Player.open("t1", 0);
        DanmakuView comments = (DanmakuView) player.findViewById(R.id.danmaku_view);
        // Comments start visible, and the switch hides them.
        assertTrue(comments.isDanmakuVisible());
        player.findViewById(R.id.play_danmaku_switch).performClick();
        assertFalse(comments.isDanmakuVisible());

        // The next player must start with comments hidden and the off icon, and one tap shows them
        // again.
        player = Player.open("t1", 1);
        comments = (DanmakuView) player.findViewById(R.id.danmaku_view);
        ImageView onOff = (ImageView) player.findViewById(R.id.play_danmaku_switch);
        assertFalse(comments.isDanmakuVisible());
        assertEquals(R.mipmap.px_play_danmaku_off, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        onOff.performClick();
        assertTrue(comments.isDanmakuVisible());
    }

    private static List<String> shown(DanmakuView comments) {
        List<String> shown = new ArrayList<>();
        for (d comment : comments.getDanmakus().items()) {
            shown.add(comment.getTime() + " " + comment.b_3);
        }
        return shown;
    }
}
