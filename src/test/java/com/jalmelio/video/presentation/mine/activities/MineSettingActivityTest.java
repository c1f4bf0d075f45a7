/*
 * Walks the settings screen reached from the signed-in Mine tab. It checks the version label and
 * cache size as first shown, then the update check, cache clearing and logout, in that order, on
 * one activity. Five thousand bytes are put into Fresco's main disk cache beforehand, so the size
 * label has something to report and clearing has something to remove.
 */
package com.jalmelio.video.presentation.mine.activities;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.video.common.dialog.ConfirmDialog;
import com.jalmelio.video.presentation.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

import static com.jalmelio.authlib.AppTestState.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MineSettingActivityTest {

    @Test
    public void versionUpdateCheckCacheAndLogout() throws Exception {
        HomeActivity home = MineTab.open("lily", "lily123");
        FileCache images = Fresco.getImagePipelineFactory().getMainFileCache();
        // 5000 bytes is about 4.9 KB, which is why the label is expected to end in KB.
        images.insert(new SimpleCacheKey("picture"), WriterCallbacks.from(new byte[5000]));
        home.findViewById(R.id.commonSetting).performClick();
        MineSettingActivity activity = Robolectric.buildActivity(MineSettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("1.1.0", text(activity, R.id.checkVersionTextView));
        assertTrue(text(activity, R.id.cleanCashTextView).endsWith("KB"));

        // the stand-in holds 1.2.0: the check shows it
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.checkVersion).performClick();
        assertTrue(AppTestRunner.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        Dialog update = ShadowDialog.getLatestDialog();
        // The title prefixes the server's version with V, and the message holds that version's
        // notes.
        assertEquals("发现新版本: V1.2.0", ((TextView) update.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("1.2.0：新增音乐剪辑，修复已知问题", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.dismiss();

        activity.findViewById(R.id.cleanCash).performClick();
        // The cache button is expected to show a ConfirmDialog as the latest dialog, and
        // confirming must close it.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        assertFalse(confirm.isShowing());
        // Clearing finishes asynchronously, hence the wait on the cache size.
        assertTrue(AppTestRunner.await(() -> images.getSize() <= 0));
        // Two seconds of main-looper time let the label refresh, so it reads zero formatted to two
        // decimals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0.00B", text(activity, R.id.cleanCashTextView));

        activity.findViewById(R.id.mineLogout).performClick();
        // Logout finishes the screen at once, while the signed-out state is only awaited.
        assertTrue(activity.isFinishing());
        assertTrue(AppTestRunner.await(() -> !AuthHelper.isLogin(activity)));
    }
}
