/*
 * Drives the Weibo share editor under Robolectric. Each test builds ShareEditActivity from an
 * intent that carries a title, a description, an id, a page link and an optional image link. It
 * then clicks the share button and reads the outcome from the latest toast and from whether the
 * activity finishes. signedInToWeibo writes a token into the SDK's preferences file, so it has to
 * run before editor() builds the activity. The third test replaces the activity's shareHelper
 * field with a subclass that records the posted text and reports a failure.
 */
package com.jalmelio.share.sina;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.video.presentation.play.Player;
import com.sina.weibo.sdk.exception.WeiboException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

/** Nothing in the app starts this editor: it starts here from the intent its extras describe. */
@RunWith(AppTestRunner.class)
public class ShareEditActivityTest {

    @Test
    public void postsTheEditedTextWithTheImageAndCountsDownFrom120() {
        // The token is stored before the activity is built; without it the post is refused, as the
        // second test shows.
        signedInToWeibo();
        ShareEditActivity editor = editor("https://img.example/files/img/f06292.png");
        EditText text = (EditText) editor.findViewById(R.id.share_edit);
        TextView left = (TextView) editor.findViewById(R.id.share_remind_size);
        assertEquals("莉莉,我家猫第一次见雪", text.getText().toString());
        // The prefilled text joins the title and the description with a comma, which makes 2 + 1 +
        // 8 = 11 characters, so 120 - 11 = 109 remain.
        assertEquals("还可以输入109个字", left.getText().toString());
        // Eleven repetitions of ten characters add 110, for 121 in all, so the counter reads 120 -
        // 121 = -1 and the over-limit toast is expected.
        text.getText().insert(text.getSelectionStart(), "一二三四五六七八九十".repeat(11));
        assertEquals("还可以输入-1个字", left.getText().toString());
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());

        // The image loads asynchronously, so the click waits until the ImageView actually holds a
        // bitmap.
        assertTrue(AppTestRunner.await(() -> image(editor) != null));
        editor.findViewById(R.id.share_btn).performClick();
        // Posting completes asynchronously, so the test polls for the editor to finish instead of
        // checking at once.
        assertTrue(AppTestRunner.await(editor::isFinishing));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnImagePostsTheTextAndShowsWeibosRefusal() {
        ShareEditActivity editor = editor(null);
        editor.findViewById(R.id.share_btn).performClick();
        // Player.idle(0) is called so that the pending request's outcome has been delivered before
        // the toast is read.
        Player.idle(0);
        // Without a stored token, the error from the status update request is shown verbatim as
        // the toast, and the editor stays open.
        assertEquals("error: invalid_access_token, error_code: 401, request: https://api.weibo.com/2/statuses/update.json",
                ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        signedInToWeibo();
        editor = editor(null);
        editor.findViewById(R.id.share_btn).performClick();
        Player.idle(0);
        // With a null imageurl extra, no bitmap is shown, yet the text alone is still posted and
        // the editor closes.
        assertNull(image(editor));
        assertTrue(editor.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutALinkThePostHasNoNullAndAFailureWithoutMessageShowsTheFailureText() {
        // The intent has no extras at all, so the title, description and link are all absent.
        ShareEditActivity editor = Robolectric.buildActivity(ShareEditActivity.class, new Intent(Player.app(), ShareEditActivity.class)).setup().get();
        final String[] posted = new String[1];
        // The replacing requester never reaches the network: it keeps the text it receives and
        // answers with a WeiboException whose message is null.
        ReflectionHelpers.setField(editor, "shareHelper", new ShareRequester(null) {
            @Override
            public void updateStatus(String text, String lat, String lon, com.sina.weibo.sdk.net.c listener) {
                posted[0] = text;
                listener.a(new WeiboException(null));
            }
        });
        editor.findViewById(R.id.share_btn).performClick();
        // The assertion message is the posted text itself, so a failure shows what was sent; the
        // absent link must not surface as the word null.
        assertFalse(posted[0], posted[0].contains("null"));
        // With no message in the exception, the generic failure text is shown instead.
        assertEquals("分享失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Puts every extra the editor reads; when image is null, the imageurl extra is put with a null
     * value.
     */
    private static ShareEditActivity editor(String image) {
        return Robolectric.buildActivity(ShareEditActivity.class, new Intent(Player.app(), ShareEditActivity.class)
                .putExtra("sharetitle", "莉莉").putExtra("sharedes", "我家猫第一次见雪").putExtra("sharecateid", "v1")
                .putExtra("shareurl", "https://videoapp.example/h5/page.php?do=Share&id=v1").putExtra("imageurl", image)).setup().get();
    }

    private static Bitmap image(ShareEditActivity editor) {
        Drawable shown = ((ImageView) editor.findViewById(R.id.share_image)).getDrawable();
        // Returns null when the drawable is missing or is not a BitmapDrawable, which the await in
        // the first test depends on.
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    /** The token the Weibo sign-in keeps for its SDK. */
    private static void signedInToWeibo() {
        // expires_in is set 3,600,000 ms, one hour, past the current time.
        Player.app().getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("uid", "5001").putString("access_token", "2.00weibo").putLong("expires_in", System.currentTimeMillis() + 3600000).commit();
    }
}
