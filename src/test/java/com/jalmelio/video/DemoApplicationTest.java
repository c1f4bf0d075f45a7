/*
 * Checks the application's startup through the side effects each init step leaves behind. These
 * are the static context, the auth library's application, the push registration broadcast, the
 * analytics start line in the log, Fresco, the location manager and the image loader. The test
 * then stores a paused theme download and runs onCreate a second time to see the download service
 * started for that theme. A second test checks that the device id is still non-empty when phone
 * state cannot be read.
 */
package com.jalmelio.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jalmelio.authlib.AuthContext;
import com.jalmelio.camera.demo.locationlib.LocationManager;
import com.jalmelio.video.log.DeviceInfo;
import com.mx.zendezo.DownloadService;
import com.mx.zendezo.DownloadStatics;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.entity.ThemeEntity;
import com.mx.zendezo.theme.ThemeDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DemoApplicationTest {

    @Test
    public void theStartRunsEveryStepAndResumesAnUnfinishedDownload() throws Exception {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        // getContext must return the very instance Robolectric created.
        assertSame(app, DemoApplication.getContext());
        assertNotNull(AuthContext.getApplication());
        boolean registered = false;
        // Every broadcast is scanned for the push command action with a register command; |= keeps
        // the flag true once any broadcast matches.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            registered |= PushMessageReceiver.ACTION_COMMAND.equals(i.getAction()) && "register".equals(i.getStringExtra("command"));
        }
        assertTrue(registered);
        boolean analytics = false;
        // The analytics start appears as a log line under the MobclickAgent tag, naming the
        // channel.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MobclickAgent")) analytics |= l.msg.equals("start channel=jalmelio");
        assertTrue(analytics);
        assertTrue(Fresco.hasBeenInitialized());
        assertSame(app, LocationManager.context);
        assertNotNull(LocationManager.client);
        assertTrue(ImageLoader.getInstance().isInited());

        // a download left paused: the next start takes it up again
        DownloadStatics.reset();
        // The download statics are reset just above, so only this theme is in play when the
        // application starts again.
        ThemeEntity theme = new ThemeEntity();
        theme.setId("t9");
        theme.setModuleType(ModuleType.MODULE_THEME);
        theme.setFileType(".zip");
        theme.setDownloadUrl("https://api.example/files/decorate/animation_201.zip");
        // The paused status is what marks this download as unfinished.
        theme.setFileStatus(FileState.STATUS_DOWNLOAD_PAUSE);
        ThemeDao.getInstance(app).insertTheme(theme);
        // Robolectric already ran onCreate before the test, so here every startup step runs a
        // second time.
        app.onCreate();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // The service receives the stored entity as the serializable itemdata extra, and its id
        // identifies the theme.
        assertEquals("t9", ((BaseEntity) service.getSerializableExtra("itemdata")).getId());
    }

    @Test
    public void withoutPhoneStatePermissionThePushAliasIsAGeneratedId() {
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        // Denying READ_PHONE_STATE and clearing the cached imei makes getImei compute its value
        // again without the telephony id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ReflectionHelpers.setField(DeviceInfo.getInstance(app), "imei", null);
        // Only non-emptiness is checked, not the form of the generated id.
        assertFalse(DeviceInfo.getInstance(app).getImei().isEmpty());
    }
}
