/*
 * Tests the share sheet opened from the video player's menu. share() captures the intent the
 * player starts for its share entry, and sheet() builds BaseShareActivity from that intent. pick()
 * clicks a grid position, which chooses the target: 0 is QQ, 1 a WeChat chat, 2 Qzone, 3 WeChat
 * moments, 4 copy link and 5 the system chooser. Each test asserts on what the sheet then starts,
 * finishes or writes, and every target is expected to carry PAGE unchanged.
 */
package com.jalmelio.share.ui;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.jalmelio.authlib.platform.wechat.WechatCallbackActivity;
import com.jalmelio.video.presentation.play.Player;
import com.jalmelio.video.presentation.play.activities.VideoPlayerActivity;
import com.tencent.tauth.ConsentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BaseShareActivityTest {
    /**
     * The share page link expected in every outgoing intent and on the clipboard.
     */
    private static final String PAGE = "https://videoapp.example/h5/page.php?do=Share&id=v1";

    @Test
    public void qqAndQzoneShareThePageThroughTheirAppsAndClose() {
        Intent video = share();
        // Runs once per target, building a fresh sheet each time because a sheet finishes after a
        // pick.
        for (int qzone = 0; qzone < 2; qzone++) {
            BaseShareActivity sheet = sheet(video);
            pick(sheet, qzone == 0 ? 0 : 2);
            ShadowActivity.IntentForResult share = shadowOf(sheet).getNextStartedActivityForResult();
            // The request code tells the two targets apart: 10103 for QQ and 10104 for Qzone.
            assertEquals(qzone == 0 ? 10103 : 10104, share.requestCode);
            // Title, summary and link are joined with spaces, so one assertion checks all three
            // extras.
            assertEquals("莉莉 我家猫第一次见雪 " + PAGE, share.intent.getStringExtra("title") + " "
                    + share.intent.getStringExtra("summary") + " " + share.intent.getStringExtra("targetUrl"));
            // The consent activity is built from the same intent to produce the result the sheet
            // gets back, which receiveResult then delivers to the sheet.
            Activity app = Robolectric.buildActivity(ConsentActivity.class, share.intent).setup().get();
            shadowOf(sheet).receiveResult(share.intent, shadowOf(app).getResultCode(), shadowOf(app).getResultIntent());
            // Pending work is run so that the success toast is shown before it is read.
            Player.idle(0);
            assertTrue(sheet.isFinishing());
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void weChatGetsThePageWithItsThumbnailForAChatOrForMoments() {
        Intent video = share();
        for (int scene = 0; scene < 2; scene++) {
            BaseShareActivity sheet = sheet(video);
            pick(sheet, scene == 0 ? 1 : 3);
            // The sheet finishes at once; the intent to WXEntryActivity is started from the
            // application and appears later, hence the await.
            assertTrue(sheet.isFinishing());
            Intent[] answer = new Intent[1];
            assertTrue(AppTestRunner.await(() -> (answer[0] = shadowOf(Player.app()).getNextStartedActivity()) != null));
            assertEquals("aimoxiu.theme.zg.wxapi.WXEntryActivity", answer[0].getComponent().getClassName());
            // _wxapi_scene equals the loop index, 0 for a chat and 1 for moments; -1 is only the
            // default used when the extra is absent.
            assertEquals(scene, answer[0].getIntExtra("_wxapi_scene", -1));
            assertEquals(PAGE, answer[0].getStringExtra("_wxapi_webpage_url"));
            // Only the presence of the thumbnail bytes is checked, not their content.
            assertNotNull(answer[0].getByteArrayExtra("_wxapi_thumb"));
            // The callback activity finishes as soon as it has handled the answer.
            assertTrue(Robolectric.buildActivity(WechatCallbackActivity.class, answer[0]).setup().get().isFinishing());
        }
    }

    @Test
    public void copyPutsTheLinkOnTheClipboardAndMoreOpensTheSystemChooser() {
        Intent video = share();
        BaseShareActivity sheet = sheet(video);
        pick(sheet, 4);
        assertTrue(sheet.isFinishing());
        ClipboardManager clipboard = (ClipboardManager) Player.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the page link in the first item of the primary clip.
        assertEquals(PAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        sheet = sheet(video);
        pick(sheet, 5);
        assertTrue(sheet.isFinishing());
        // More starts a chooser that wraps a plain-text ACTION_SEND intent; action and type are
        // joined for a single assertion.
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
    }

    /** The intent of the more menu's share on the video tapped first in a topic's grid. */
    private static Intent share() {
        VideoPlayerActivity player = Player.open("t1", 0);
        // The menu entry is chosen by its label, and the intent the player starts next is the
        // share sheet's.
        Player.menu(player, "分享");
        return shadowOf(player).getNextStartedActivity();
    }

    private static BaseShareActivity sheet(Intent share) {
        return Robolectric.buildActivity(BaseShareActivity.class, share).setup().get();
    }

    private static void pick(BaseShareActivity sheet, int position) {
        GridView grid = (GridView) sheet.findViewById(R.id.t_sharegridview);
        // getView builds the item's view, and performItemClick delivers it with the position used
        // both as position and as id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }
}
