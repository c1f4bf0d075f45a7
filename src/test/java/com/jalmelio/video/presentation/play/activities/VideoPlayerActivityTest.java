/*
 * Exercises the video player as reached by tapping a topic's grid. The Player helper supplies the
 * media player as the device, main-looper time control and server reads. The tests cover looping,
 * pausing with the comments, the one-time hint, key handling and the result code, touch gestures,
 * and network answers that arrive after the activity is destroyed. Gestures come from finger,
 * which sends a down, any moves and an up along one horizontal line.
 */
package com.jalmelio.video.presentation.play.activities;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalmelio.video.presentation.mine.activities.MineHomeActivity;
import com.jalmelio.video.presentation.play.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static com.jalmelio.video.presentation.play.Player.device;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void playsTheTappedVideoInALoopWithItsPreviewAndTheScreenOn() {
        Intent tap = Player.tap("t1", 0);
        ActivityController<VideoPlayerActivity> controller = Player.open(tap);
        VideoPlayerActivity player = controller.get();
        // The cover comes from the tap's parcelable video, so the preview is checked against what
        // the grid passed.
        String cover = ((UniversalImagePOJO) tap.getParcelableExtra("video")).url;
        assertEquals("https://img.example/files/img/f06292.png", cover);
        assertTrue(((SimpleDraweeView) player.findViewById(R.id.play_video_pre)).getController().toString().contains(cover));
        // The window must keep the screen on while the video plays.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // After 8500 ms plus 500 ms the device still plays with its position under a second, so it
        // looped back to the start.
        Player.idle(Player.DURATION + 500);
        assertTrue(device.isPlaying());
        assertTrue(device.getCurrentPosition() < 1000);

        // the pause (3) and resume (4) codes pause and resume the comments with the video
        DanmakuView comments = (DanmakuView) player.findViewById(R.id.danmaku_view);
        // Pausing the controller must pause both the media player and the comment view, and
        // resuming must restart both.
        controller.pause();
        assertFalse(device.isPlaying());
        assertTrue(comments.j());
        controller.resume();
        assertTrue(device.isPlaying());
        assertFalse(comments.j());
    }

    @Test
    public void eachHintShowsOnceAfterTheFirstLoadAndTheFirstLoop() {
        VideoPlayerActivity player = Player.open("t1", 0);
        View hint = player.findViewById(R.id.play_toast);
        // The hint shows after the first load and is gone after 3.5 s. After 8500 − 3500 + 200 =
        // 5200 ms more, 8700 ms in total and just past the first loop, it shows again.
        assertEquals(View.VISIBLE, hint.getVisibility());
        Player.idle(3500);
        assertEquals(View.GONE, hint.getVisibility());
        Player.idle(Player.DURATION - 3500 + 200);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // A player opened later must not show the hint after its first loop, so the shown state
        // outlives one activity.
        player = Player.open("t1", 1);
        Player.idle(Player.DURATION + 500);
        assertEquals(View.GONE, player.findViewById(R.id.play_toast).getVisibility());
    }

    @Test
    public void volumeKeysReachTheVideoAndExitReturnsThePositionWhenGiven() {
        // The position extra of 4 is what makes back finish with result code 102 and hand 4 back.
        VideoPlayerActivity player = Player.open(Player.tap("t1", 0).putExtra("position", 4)).get();
        List<Integer> keys = new ArrayList<>();
        // The listener records the key codes that reach the video view; a volume key sent to the
        // decor view must arrive there.
        player.findViewById(R.id.videoview).setOnKeyListener((v, code, event) -> keys.add(code));
        player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(List.of(KeyEvent.KEYCODE_VOLUME_UP), keys);

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(102, shadowOf(player).getResultCode());
        assertEquals(4, shadowOf(player).getResultIntent().getIntExtra("position", 0));

        // Without a position extra, back finishes with RESULT_CANCELED.
        player = Player.open("t1", 0);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
    }

    @Test
    public void swipeLeftOpensTheAuthorDoubleTapLikesAndATapResumesAndTogglesTheInfoBar() {
        // The user signs in because the like from the double tap is checked on the server.
        VideoPlayerActivity player = Player.openSignedIn("t3", 1);
        long t = SystemClock.uptimeMillis();
        // Moving from x 250 to 50 in 10 ms steps is a leftward swipe, which opens the author's
        // home screen with their home url.
        finger(player, t, 250, 180, 100, 50);
        Intent author = shadowOf(player).getNextStartedActivity();
        assertEquals(MineHomeActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("https://api.example/user.php?do=home&id=1004", author.getStringExtra("url"));

        // Two taps 100 ms apart at the same point form a double tap: the like icon shows and the
        // server's count for v8 reaches 1.
        finger(player, t + 100, 130, 130);
        finger(player, t + 200, 130, 130);
        assertEquals(View.VISIBLE, player.findViewById(R.id.px_play_like).getVisibility());
        assertTrue(AppTestRunner.await(() -> Player.likes("v8") == 1));

        // Opening the more menu pauses playback, and dismissing it leaves playback paused.
        player.findViewById(R.id.play_more).performClick();
        shadowOf(Player.app()).getLatestPopupWindow().dismiss();
        assertFalse(device.isPlaying());
        View info = player.findViewById(R.id.play_scan_desc);
        // Half a second between taps keeps them from forming a double tap. The first single tap
        // resumes playback and shows the info bar, and the second hides the bar.
        Player.idle(500);
        finger(player, SystemClock.uptimeMillis(), 130, 130);
        Player.idle(500);
        assertTrue(device.isPlaying());
        assertEquals(View.VISIBLE, info.getVisibility());
        finger(player, SystemClock.uptimeMillis(), 130, 130);
        Player.idle(500);
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void answersThatComeAfterThePlayerIsLeftAreDropped() {
        Intent tap = Player.tap("t1", 0);
        // A TestScheduler replaces the IO scheduler, so network work runs only on triggerActions
        // and activities can be destroyed before their answers come.
        TestScheduler network = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(io -> network);
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = main.getUncaughtExceptionHandler();
        // Exceptions on the main thread are collected instead of ending the run, so a crash from a
        // late answer shows up in crashes.
        main.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // one player left before its play info comes, one before its comments come
            Robolectric.buildActivity(VideoPlayerActivity.class, tap).setup().pause().stop().destroy();
            ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, tap).setup();
            // The first trigger answers the live player; the await lets main-thread work run; then
            // the player is destroyed before the next trigger brings its comments.
            network.triggerActions();
            AppTestRunner.await(() -> true);
            player.pause().stop().destroy();
            network.triggerActions();
            AppTestRunner.await(() -> true);
        } finally {
            // The scheduler hook and handler are restored even on failure, so later tests use the
            // real IO scheduler.
            RxJavaHooks.setOnIOScheduler(null);
            main.setUncaughtExceptionHandler(handler);
        }
        // No collected crash and no failure toast means the late answers were dropped.
        assertEquals(List.of(), crashes);
        assertFalse(ShadowToast.showedToast("获取视频失败"));
    }

    /** A finger put on the video (above the info bar) at time t, moved through xs 10 ms apart and lifted. */
    private static void finger(Activity player, long t, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first point is a down, the last an up, and any between are moves, so two points
            // make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each point is 10 ms after the previous one, and all share y 150.
            MotionEvent event = MotionEvent.obtain(t, t + 10 * i, action, xs[i], 150, 0);
            player.dispatchTouchEvent(event);
            // Events from obtain are recycled once dispatched.
            event.recycle();
        }
    }
}
