/*
 * Tests the conversation screen against a test server whose base address comes from the
 * `example.server` system property. The `http` and `lilySends` helpers act as the peer, talking to
 * that server straight through OkHttp. Other helpers reach into DialogActivity's fragment and its
 * private `loading` field by reflection. Adapter position 0 holds the newest message, and older
 * pages are appended at the end. The tests cover paging back to the first message, every item
 * kind, sending with retry, image upload, and push-driven reloads. The signed-in state is switched
 * off and on mid-test to make requests fail.
 */
package com.jalmelio.video.presentation.message.fragments;

import static com.jalmelio.video.common.fragment.ChannelFragmentsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmelio.authlib.AppTestState;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.authlib.srv.AuthStateStore;
import com.jalmelio.photopickerlib.PhotoPicker;
import com.jalmelio.video.presentation.message.activities.DialogActivity;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;
import com.jalmelio.video.presentation.message.view.DialogItemImageView;
import com.jalmelio.video.presentation.message.view.DialogItemInfoView;
import com.jalmelio.video.presentation.message.view.DialogItemNoticeView;
import com.jalmelio.video.presentation.message.view.DialogItemTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(AppTestRunner.class)
public class DialogListFragmentTest {
    static final String LILY = "https://api.example/user.php?do=Message.Dialog&target=user:1002";

    @Before
    public void signIn() {
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
    }

    static DialogListFragment fragment(RecyclerView list) {
        // The list's context is the DialogActivity hosting it, and its `dialogFragment` is the
        // fragment under test.
        return (DialogListFragment) ((DialogActivity) list.getContext()).dialogFragment;
    }

    static boolean loaded(RecyclerView list) {
        // Reads the private `loading` flag; the list counts as loaded when no page request is in
        // flight.
        return !ReflectionHelpers.<Boolean>getField(fragment(list), "loading");
    }

    static RecyclerView open(String url) {
        Activity activity = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("url", url)).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listContainer);
        // The await result is ignored, so a list that never fills is returned empty and the
        // caller's own assertions fail.
        AppTestRunner.await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The rows on screen, newest first, as their kind and text. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i), text = row.findViewById(R.id.tvName);
            // The class name is stripped to the item kind and joined with the row's tvName text
            // when there is one. DialogItemTextView showing "m19" gives "Text:m19"; a row with no
            // TextView under that id gives the kind alone.
            rows.add(row.getClass().getSimpleName().replaceAll("DialogItem|View", "")
                    + (text instanceof TextView ? ":" + ((TextView) text).getText() : ""));
        }
        return rows;
    }

    /** The newest row, laid out at once (before an answer can arrive) or after the answers that came. */
    static View newest(RecyclerView list, boolean now) {
        // Measures and lays out the list at once with its current size, so a row just added is
        // bound before any server answer can change it.
        if (now) {
            list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        // Position 0 is the newest row; it must already be laid out, or the view holder is null.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    static boolean shown(RecyclerView list, int id) {
        return newest(list, false).findViewById(id).isShown();
    }

    static String http(String path, String form) throws Exception {
        Request.Builder request = new Request.Builder().url(System.getProperty("example.server") + path);
        // A form body makes the request a POST; without one, it is a GET.
        if (form != null) request.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form));
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** The peer writes to the signed-in user from her own phone (straight to the server). */
    static void lilySends(String... texts) throws Exception {
        // Logs in as the peer account and takes the token from `data.token` in the JSON answer.
        String token = new JsonParser().parse(http("/user.php?do=Accounts.Login.Jalmelio&username=lily&password=lily123", null))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        for (String text : texts) {
            // Each text is sent as a separate message to user 1001, in order, so the last one is
            // the newest.
            http("/user.php?do=Message.Send&target=user:1001&token=" + token, "message=" + text);
        }
    }

    @Test
    public void aConversationShowsItsLatestPageUnderThePeersNameAndOlderPagesAtItsEnd() throws Exception {
        String[] texts = new String[20];
        for (int i = 0; i < texts.length; i++) texts[i] = "m" + i;
        // Twenty messages, "m0" to "m19", are sent, so "m19" is newest.
        lilySends(texts);
        RecyclerView list = open(LILY);
        assertEquals("莉莉", ((TextView) ((Activity) list.getContext()).findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(AppTestRunner.await(() -> rows(list).size() > 0 && rows(list).get(0).equals("Text:m19")));
        long opened = System.currentTimeMillis();
        // Waits 1.5 s of wall time so any unasked page loads would have time to arrive.
        AppTestRunner.await(() -> System.currentTimeMillis() > opened + 1500);
        // Without scrolling, fewer than 30 items are present, so older pages are not all fetched
        // up front.
        assertTrue(list.getAdapter().getItemCount() < 30);
        // signed out meanwhile, an older page fails; it is asked for again once signed in
        AuthHelper.logout(list.getContext());
        AppTestRunner.await(() -> !AuthHelper.isLogin(list.getContext()));
        // Asked for while signed out, the page fails, and the flag must still clear, or later
        // pages would never be requested.
        fragment(list).loadOlder();
        assertTrue(AppTestRunner.await(() -> loaded(list)));
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        // pages come as the list's end (its top, the oldest message) is reached, until the first message
        while (!rows(list).contains("Text:你好呀")) {
            assertTrue(AppTestRunner.await(() -> loaded(list)));
            int count = list.getAdapter().getItemCount();
            // Scrolls to the last adapter position, the oldest loaded message, which is what asks
            // for the next page.
            list.scrollToPosition(count - 1);
            // Each pass must either grow the list or reach the first message, so the loop cannot
            // spin without progress.
            assertTrue(AppTestRunner.await(() -> list.getAdapter().getItemCount() > count || rows(list).contains("Text:你好呀")));
        }
        // 38 items in all, the twenty new messages and the older fixture messages plus their
        // timeline rows.
        assertEquals(38, list.getAdapter().getItemCount());
        // The oldest end of the list is a timeline row.
        assertTrue(rows(list).get(rows(list).size() - 1).startsWith("Timeline:"));
    }

    @Test
    public void eachKindOfItemIsShown() {
        RecyclerView list = open(LILY);
        assertEquals("Text:我周六有空", rows(list).get(0));
        assertTrue(rows(list).get(2).startsWith("Timeline:"));
        assertTrue(row(list, 6) instanceof DialogItemImageView);

        // Target 1000 is a conversation of system items: info and notice rows rather than chat
        // text.
        RecyclerView notices = open("https://api.example/user.php?do=Message.Dialog&target=user:1000");
        assertEquals(4, notices.getAdapter().getItemCount());
        View info = row(notices, 0), notice = row(notices, 2);
        assertTrue(info instanceof DialogItemInfoView);
        assertEquals("莉莉 赞了你的作品", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
        assertEquals("莉莉", ((TextView) info.findViewById(R.id.itemName)).getText().toString());
        assertTrue(info.findViewById(R.id.itemData).isShown());
        assertTrue(notice instanceof DialogItemNoticeView);
        assertEquals("欢迎加入", ((TextView) notice.findViewById(R.id.itemTitle)).getText().toString());
        assertEquals("查看详情", ((TextView) notice.findViewById(R.id.itemMore)).getText().toString());
        // no one answers the system's notices
        assertFalse(((Activity) notices.getContext()).findViewById(R.id.buttonMenu).isShown());

        // a row used again shows the new item's cover and link, and opens only the new item's target
        DialogItem welcome = ReflectionHelpers.<List<DialogItem>>getField(notices.getAdapter(), "items").get(2), bare = new DialogItem();
        bare.data = new JsonObject();
        ((DialogItemNoticeView) notice).bind(null, bare);
        // `performClick` returns false when no listener is set, so binding an item without a link
        // leaves its description unclickable.
        assertFalse(notice.findViewById(R.id.itemDesc).performClick());
        ((DialogItemNoticeView) notice).bind(null, welcome);
        // Rebinding the real notice shows its image and link again, so a recycled row does not
        // keep the bare item's hidden state.
        assertTrue(notice.findViewById(R.id.itemImage).isShown() && notice.findViewById(R.id.itemMore).isShown());
        View text = row(list, 0);
        ((DialogItemTextView) text).bind(ReflectionHelpers.<MessagePOJO.Author>getField(fragment(notices), "author"), bare);
        // A text row bound with the notice fragment's author and the bare item sets no click on
        // the avatar.
        assertFalse(text.findViewById(R.id.itemAvatar).performClick());
    }

    static void send(RecyclerView list, String text) {
        Activity activity = (Activity) list.getContext();
        ((EditText) activity.findViewById(R.id.editorTextInput)).setText(text);
        // Fills the editor and presses submit, the same path a user's send takes.
        activity.findViewById(R.id.editorSubmit).performClick();
    }

    @Test
    public void aTextIsSentAndAFailedOneIsSentAgainByItsRetry() {
        RecyclerView list = open(LILY);
        send(list, "周六见");
        // The spinner is checked on a row laid out at once, before the server's answer can hide
        // it.
        assertTrue(newest(list, true).findViewById(R.id.itemLoading).isShown());
        assertEquals("Text:周六见", rows(list).get(0));
        assertTrue(AppTestRunner.await(() -> !shown(list, R.id.itemLoading)));
        assertFalse(shown(list, R.id.itemFail));

        // signed out meanwhile: the server refuses it
        AuthHelper.logout(list.getContext());
        AppTestRunner.await(() -> !AuthHelper.isLogin(list.getContext()));
        send(list, "还在吗");
        assertTrue(AppTestRunner.await(() -> shown(list, R.id.itemFail)));
        // The server's refusal is shown both as the fail mark on the row and as a toast.
        assertTrue(ShadowToast.showedToast("消息发送失败:请先登录"));
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");
        // Tapping the fail mark, once signed in again, resends the same row.
        newest(list, false).findViewById(R.id.itemFail).performClick();
        assertTrue(AppTestRunner.await(() -> !shown(list, R.id.itemFail) && !shown(list, R.id.itemLoading)));

        // A fresh screen loads from the server, so both texts were stored, with the retried one
        // newest.
        List<String> kept = rows(open(LILY));
        assertEquals("Text:还在吗", kept.get(0));
        assertEquals("Text:周六见", kept.get(1));
    }

    @Test
    public void aPickedImageIsUploaded() throws Exception {
        RecyclerView list = open(LILY);
        Activity activity = (Activity) list.getContext();
        activity.findViewById(R.id.ll_select_pictur).performClick();
        // Delivers a picker result for PhotoPicker's request code, standing for the user choosing
        // a photo.
        AppTestState.pickerAnswers(activity, PhotoPicker.REQUEST_CODE);
        // The image row appears at the top at once, and its spinner stays until the upload
        // answers.
        assertTrue(newest(list, true) instanceof DialogItemImageView);
        assertTrue(shown(list, R.id.itemLoading));
        assertTrue(AppTestRunner.await(() -> !shown(list, R.id.itemLoading)));
        assertFalse(shown(list, R.id.itemFail));
        // Reopening shows the image newest, so the upload was stored on the server.
        assertTrue(newest(open(LILY), false) instanceof DialogItemImageView);
    }

    @Test
    public void aPushFromThePeerLoadsTheNewestMessagesAndReadsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is limited to the app's package; its JSON names a user conversation with
        // target 1002.
        Runnable push = () -> app.sendBroadcast(new Intent("com.jalmelio.pushlib.message").setPackage(app.getPackageName())
                .putExtra("content", "{\"type\":\"user_message\",\"data\":{\"type\":\"user\",\"target\":\"1002\"}}"));
        // a conversation whose first page has not come (here it fails, signed out) takes no push
        AuthHelper.logout(app);
        AppTestRunner.await(() -> !AuthHelper.isLogin(app));
        // Signed out, this screen's first page fails, so it has no page when the push arrives;
        // nothing is asserted for it beyond running through.
        Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("url", LILY)).setup();
        push.run();
        // Lets the broadcast be handled before signing in again, so the failed screen sees it
        // while still without a page.
        AppTestRunner.await(() -> true);
        AppTestState.signIn("demo_user", "YOUR_PASSWORD");

        RecyclerView list = open(LILY);
        // Seeds two unread messages so the count after the push can be checked against a known
        // start.
        AuthHelper.setMsgCount(app, 2);
        lilySends("到了吗");
        push.run();
        assertTrue(AppTestRunner.await(() -> rows(list).get(0).equals("Text:到了吗")));
        // the push counted one more unread message (PushReceiver), read at once in the open conversation
        assertEquals(2, AuthStateStore.getInstance(app).getMsgCount());
    }
}
