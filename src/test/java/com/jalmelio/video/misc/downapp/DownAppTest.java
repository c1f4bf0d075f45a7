/*
 * Exercises the app update flow. A check stores the server's update answer as JSON under the
 * "data" preference, and a later start shows it in a dialog. The dialog's install button opens an
 * allowed app store or starts a download through DownloadService. check forces a check and waits
 * for that preference, so each test gets the same update to change. shown, install and
 * downloadStarted read the latest dialog, click its positive button and find the download intent
 * among started services. The tests also cover the 12-hour check interval, forced updates and the
 * MD5 check on a downloaded file.
 */
package com.jalmelio.video.misc.downapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalmelio.video.log.UrlUtils;
import com.jalmelio.video.misc.downapp.manager.DownAppManager;
import com.jalmelio.video.misc.downapp.pojo.DownAppPOJO;
import com.jalmelio.video.misc.prefs.PrefsManager;
import com.jalmelio.video.presentation.home.HomeActivity;
import com.mx.zendezo.DownloadService;
import com.mx.zendezo.DownloadStatics;
import com.mx.zendezo.entity.BaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import aimoxiu.theme.zg.AppTestRunner;

import static aimoxiu.theme.zg.AppTestRunner.await;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DownAppTest {

    /**
     * One hour in milliseconds, used to move the last check time back.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsManager prefs = PrefsManager.getInstance();

    /** The update the stand-in answers, as a check (the soft_update push's) keeps it. */
    private DownAppPOJO check() {
        DownAppManager.forceCheckUpdate(app);
        assertTrue(await(() -> prefs.getString("data", null) != null));
        // Parses the kept answer with Gson into the update object that the tests then modify.
        return new Gson().fromJson(prefs.getString("data", null), DownAppPOJO.class);
    }

    private static AlertDialog shown() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void install(AlertDialog dialog) {
        dialog.getButton(BUTTON_POSITIVE).performClick();
        await(() -> true); // the dialog hands its buttons' clicks to its handler
    }

    /** The download the app asked the download service for (other services aside). */
    private Intent downloadStarted() {
        // Drains the started services in order, skipping any not aimed at DownloadService; returns
        // null when none is left.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && DownloadService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void aKeptAnswerIsShownAtStartOnce() {
        DownAppPOJO update = check();
        // The answer the test server sends carries version code 120.
        assertEquals(120, update.version_code);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(update.notification, ((TextView) shown().findViewById(android.R.id.message)).getText().toString());
        // Once shown at start, the kept answer is removed, so it appears only once.
        assertNull(prefs.getString("data", null));

        update.version_code = 110; // not newer than the app: dropped unseen
        prefs.putString("data", update.toString());
        assertFalse(DownAppManager.hasPendingUpdate(app));
        assertNull(prefs.getString("data", null));
    }

    @Test
    public void checksAtMostOnceIn12Hours() {
        long now = System.currentTimeMillis();
        // Eleven hours back is inside the 12-hour window, so checkUpdate leaves the time unchanged
        // and no check runs.
        prefs.putLong("lastCheckTime", now - 11 * HOUR);
        DownAppManager.checkUpdate(app);
        assertEquals(now - 11 * HOUR, prefs.getLong("lastCheckTime", 0));
        // Thirteen hours back is past the window, so the check runs and stamps the current time.
        prefs.putLong("lastCheckTime", now - 13 * HOUR);
        DownAppManager.checkUpdate(app);
        assertTrue(prefs.getLong("lastCheckTime", 0) >= now);
        assertTrue(await(() -> prefs.getString("data", null) != null));
        // Cleared so that check() below waits for a fresh answer instead of finding this one.
        prefs.remove("data");
        check(); // a forced one does not wait
    }

    @Test
    public void installOpensAnAllowedStoreElseDownloads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownAppPOJO update = check();
        PackageInfo store = new PackageInfo();
        // An installed store package for the market intent to target.
        store.packageName = "com.baidu.appsearch";
        shadowOf(app.getPackageManager()).installPackage(store);

        update.markets = "1100"; // the first allowed store is not installed, the second is
        DownAppUpdater.showUpdateDialog(activity, update);
        install(shown());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("com.baidu.appsearch", market.getPackage());
        // The market intent targets the installed store's package, with a market details URI for
        // this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // Only the first store is allowed, and it is not installed, so install falls back to
        // downloading the update URL.
        update.markets = "1000";
        DownAppUpdater.showUpdateDialog(activity, update);
        install(shown());
        assertEquals("下载升级包，请稍后！", ShadowToast.getTextOfLatestToast());
        // The download intent carries the entity under "itemdata", and its URL is the update's.
        assertEquals(update.url, ((BaseEntity) downloadStarted().getSerializableExtra("itemdata")).getDownloadUrl());
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownAppPOJO update = check();
        // A forced type with every store allowed.
        update.type = "force2";
        update.markets = "1111";
        prefs.putString("data", update.toString());
        // Called with an activity, hasPendingUpdate shows the dialog itself; shown() finds it
        // right after.
        assertTrue(DownAppManager.hasPendingUpdate(activity));
        assertNotNull(prefs.getString("data", null)); // shown again at each start
        AlertDialog dialog = shown();
        // No cancel button, and the back press below leaves the dialog showing.
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        install(dialog); // it ignores the stores and downloads
        assertNotNull(downloadStarted());
    }

    @Test
    public void theUpdateIsInstalledOnlyWhenItsFileHasTheGivenMd5() throws Exception {
        DownAppPOJO update = check();
        String key = UrlUtils.getKey(update.url);
        // The path where the download is kept, named by the URL's key written twice.
        File apk = new File(Environment.getExternalStorageDirectory(), "mxvideo/temp/" + key + key + ".apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1, 2, 3}); // another file where the update goes
        // A file already sits at that path; it fails the check, so it is deleted, nothing installs
        // and a failure toast names the app.
        DownAppUpdater.downloadApk(app, update, true);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(apk.exists());
        assertEquals(update.AppName + "下载失败:文件校验失败", ShadowToast.getTextOfLatestToast());

        DownAppUpdater.downloadApk(app, update, true); // asked again: downloaded, checked, installed
        // Lets the download service run its queued work, then waits for the install screen to be
        // started.
        assertTrue(DownloadStatics.feed(DownloadStatics.service()));
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent opens the kept file with the APK mime type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
