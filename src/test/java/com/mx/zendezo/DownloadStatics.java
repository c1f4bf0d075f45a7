package com.mx.zendezo;

import android.app.Application;
import android.content.Intent;

import com.jalmelio.authlib.AppTestState;
import com.jalmelio.video.DownloadHelper;
import com.mx.zendezo.control.BroadcastControl;
import com.mx.zendezo.control.DownloadController;
import com.mx.zendezo.control.DownloadTasks;
import com.mx.zendezo.control.NotificationControl;
import com.mx.zendezo.db.DatabaseHelper;
import com.mx.zendezo.theme.ThemeDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The download manager keeps its singletons and queues in static fields, which outlive one
 * Robolectric test (each test has a new application and database): reset() drops them, as a new
 * process has none (the runner before each test, a test for a restart). The system's part: the
 * download service, started by the intents the app sends.
 */
public class DownloadStatics {

    public static void reset() {
        DownloadService.pendingQueue.clear();
        DownloadService.downloadingQueue.clear();
        DownloadTasks.tasks.clear();
        DownloadTasks.controller = null;
        ReflectionHelpers.setStaticField(DownloadTasks.class, "instance", null);
        ReflectionHelpers.setStaticField(BroadcastControl.class, "tasks", null);
        DownloadManager.instance = null;
        DownloadManager.appContext = null;
        DownloadManager.scheduler = null;
        DownloadManager.store = null;
        DownloadHelper.downloadManager = null;
        ThemeDao.instance = null;
        ThemeDao.dbHelper = null;
        ThemeDao.database = null;
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadController.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadController.class, "store", null);
        ReflectionHelpers.setStaticField(NotificationControl.class, "instance", null);
    }

    public static DownloadService service() {
        return Robolectric.buildService(DownloadService.class).create().get();
    }

    /**
     * Hands the service the intents the app started it with since the last call, as the system
     * does: through a parcel, so the service gets its own entities. True when there were some.
     */
    public static boolean feed(DownloadService service) {
        Application app = RuntimeEnvironment.getApplication();
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(AppTestState.delivered(intent), 0, 1);
                any = true;
            }
        }
        return any;
    }
}
