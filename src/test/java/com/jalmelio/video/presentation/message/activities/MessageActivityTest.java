/*
 * Robolectric tests that drive the signed-in user's message list from the unread badge on the mine
 * tab through tapping, swipe-to-delete and clear-all, plus the tip shown when the server answers
 * with no data. `touch` builds a whole gesture out of MotionEvents sent to the RecyclerView, and
 * `rowOf` finds a row among the children currently attached. The first test keeps one
 * MessageActivity through all its steps, so they must run in order. Part way through, it builds a
 * second activity from the same intent to check what the server kept. The second test answers the
 * list request from a local HttpServer instead of the usual one.
 */
package com.jalmelio.video.presentation.message.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.authlib.AuthHelper;
import com.sun.net.httpserver.HttpServer;
import com.jalmelio.authlib.AppTestState;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.jalmelio.video.presentation.mine.activities.MineTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class MessageActivityTest {

    @Before
    public void signIn() {
        // Runs before every test so each test starts signed in, and the list and its server calls
        // run under that account.
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
    }

    /** A finger on the list: down, moves to the given x, up. */
    static void touch(RecyclerView list, float x, float y, float... moves) {
        // Every event shares the down time t, and each move adds 20 ms to the event time, so the
        // gesture has a real duration. With two moves, events fall at t, t+20 and t+40, and the up
        // at t+60.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float to : moves) {
            // x follows each move, so the ACTION_UP lands where the last move ended; with no
            // moves, down and up share a point and the gesture is a tap.
            x = to;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The condition is true at once, so this call is made only for the waiting step of
        // `await`, letting the gesture's effects settle before the caller asserts.
        AppTestRunner.await(() -> true);
    }

    static View rowOf(RecyclerView list, String nickname) {
        // Only attached children are searched, so a row that was removed or scrolled off gives
        // null; the delete check relies on that null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (nickname.equals(((TextView) row.findViewById(R.id.itemNickName)).getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void theListOpensFromTheMineTabAndItsRowsOpenDeleteAndClear() {
        // Seeds three unread messages so the badge on the mine tab has a known value to check.
        AuthHelper.setMsgCount(RuntimeEnvironment.getApplication(), 3);
        HomeActivity home = MineTab.open();
        View messages = home.findViewById(R.id.mineMessage);
        TextView unread = (TextView) messages.findViewById(R.id.itemNotify);
        // Polls because the badge text is filled in after the tab opens, not at once.
        assertTrue(AppTestRunner.await(() -> "3".equals(unread.getText().toString())));
        messages.performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // MessageActivity itself from the captured intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        assertTrue(AppTestRunner.await(() -> list.getChildCount() == 3));
        // Opening the list resets the stored unread count from 3 to 0.
        assertEquals(0, AuthStateStore.getInstance(activity).getMsgCount());

        // a tap on a row opens its conversation
        View lily = rowOf(list, "莉莉");
        // Taps 20 px in from the row's left edge at its vertical middle, away from the delete
        // button that a swipe reveals on the right.
        touch(list, lily.getLeft() + 20, lily.getTop() + lily.getHeight() / 2f);
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The target is URL-encoded in the conversation link, so the colon appears as %3A.
        assertTrue(dialog.getStringExtra("url").contains("Message.Dialog&target=user%3A1002"));

        // swiping a row shows its delete button; a tap on it deletes the conversation on the server
        View tom = rowOf(list, "汤姆");
        View delete = tom.findViewById(R.id.itemDelView);
        // The drag starts 10 px inside the list's right edge, at the middle of the row.
        float y = tom.getTop() + tom.getHeight() / 2f, right = list.getWidth() - 10;
        // Moves left by 40 px, then past the delete button's width by 60 px more. With a 1080 px
        // list and a 200 px button, x goes 1070 → 1030 → 810, overshooting so the row opens fully.
        touch(list, right, y, right - 40, right - delete.getWidth() - 60);
        // Fully open means the swipe layout is scrolled by exactly the delete button's width.
        assertEquals(delete.getWidth(), tom.findViewById(R.id.itemSwipeLayout).getScrollX());
        touch(list, right - delete.getWidth() / 2f, y);
        // No activity was started, so the tap hit the delete button and not the row beneath it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() == 2 && rowOf(list, "汤姆") == null));
        // A fresh activity from the same intent reloads from the server, proving the delete was
        // made there and not only in the adapter.
        RecyclerView again = (RecyclerView) Robolectric.buildActivity(MessageActivity.class, started).setup().get()
                .findViewById(R.id.listContainer);
        assertTrue(AppTestRunner.await(() -> again.getChildCount() == 2 && rowOf(again, "汤姆") == null));

        // clear all asks first, then clears on the server and reloads
        View menu = activity.findViewById(R.id.toolbarMenu);
        // The clear-all menu is visible while the list has items.
        assertTrue(menu.isShown());
        menu.performClick();
        // The click only opens a confirmation dialog; nothing is cleared until its confirm button
        // is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() == 0));
        assertTrue(AppTestRunner.await(() -> !confirm.isShowing()));
        // Once the list is empty, the menu is hidden.
        assertFalse(menu.isShown());
        assertTrue(ShadowToast.showedToast("清空成功"));
    }

    @Test
    public void aListAnsweredWithoutDataShowsTheNoDataTip() throws Exception {
        // Port 0 lets the system pick a free port, read back later through
        // `getAddress().getPort()`; backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same answer: code 200 with `data` null, the case the list must show
        // as empty.
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":200,\"data\":null,\"message\":\"ok\"}".getBytes();
            // The content length is the byte count of the body, so the client reads exactly that
            // much.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, new Intent()
                    .putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/user.php?do=Message.List")).setup().get();
            assertTrue(AppTestRunner.await(() -> "这里还没有内容哦".equals(AppTestState.text(activity, R.id.textView))));
        } finally {
            // In finally, so the server is stopped even when the assertion fails; 0 means no wait
            // for open exchanges.
            server.stop(0);
        }
    }
}
