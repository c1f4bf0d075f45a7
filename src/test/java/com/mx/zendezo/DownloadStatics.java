package com.mx.zendezo;

import com.mx.zendezo.control.DownloadController;
import com.mx.zendezo.control.DownloadTasks;
import com.mx.zendezo.control.NotificationControl;
import com.mx.zendezo.db.DatabaseHelper;
import com.mx.zendezo.theme.ThemeDao;

import java.lang.reflect.Field;

/**
 * The download manager keeps its singletons and queues in static fields, which outlive one
 * Robolectric test (each test has a new application and database). Tests start from none.
 */
public class DownloadStatics {

    public static void reset() throws Exception {
        DownloadService.pendingQueue.clear();
        DownloadService.downloadingQueue.clear();
        DownloadTasks.tasks.clear();
        DownloadTasks.controller = null;
        DownloadManager2.instance = null;
        DownloadManager2.scheduler = null;
        DownloadManager2.store = null;
        ThemeDao.instance = null;
        ThemeDao.dbHelper = null;
        ThemeDao.database = null;
        clear(DatabaseHelper.class, "instance");
        clear(DownloadController.class, "instance");
        clear(DownloadController.class, "store");
        clear(NotificationControl.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
