package com.mx.zendezo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.mx.zendezo.DownloadListener2;
import com.mx.zendezo.DownloadManager2;
import com.mx.zendezo.DownloadService;
import com.mx.zendezo.DownloadStatics;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTasksTest {

    private final Map<String, List<String>> events = new HashMap<String, List<String>>();

    @Before
    public void setUp() throws Exception {
        DownloadStatics.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The address has no protocol, so every attempt fails at once and each download ends FAIL
     * after its retries, which frees its slot. No server is needed.
     */
    @Test
    public void runsThreeDownloadsPerModuleTypeAndStartsTheQueuedOneWhenASlotFrees() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "file.bin";
        DownloadManager2 manager = DownloadManager2.getInstance(app);
        for (String id : new String[]{"o1", "o2", "o3", "o4", "p1", "o1"}) {
            manager.download(app, entity(id, id.startsWith("p") ? ModuleType.MODULE_PLUGIN : ModuleType.MODULE_OTHER, url), listener(id));
        }

        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        int started = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++started);
        }
        // The second "o1" is already submitted, so it reaches no service.
        assertEquals(5, started);
        assertEquals(3, EntityLists.countByModuleType(DownloadService.downloadingQueue, ModuleType.MODULE_OTHER));
        assertEquals(1, EntityLists.countByModuleType(DownloadService.downloadingQueue, ModuleType.MODULE_PLUGIN));
        assertEquals(1, DownloadService.pendingQueue.size());
        assertEquals("o4", DownloadService.pendingQueue.get(0).getId());
        assertEquals(FileState.STATUS_DOWNLOAD_PENDING, DownloadService.pendingQueue.get(0).getState());

        long deadline = System.currentTimeMillis() + 10000;
        while (!(DownloadService.downloadingQueue.isEmpty() && DownloadService.pendingQueue.isEmpty() && DownloadTasks.tasks.isEmpty())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(DownloadService.downloadingQueue.isEmpty() && DownloadService.pendingQueue.isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(5, events.size());
        for (List<String> list : events.values()) {
            assertEquals("failed", list.get(list.size() - 1));
        }
    }

    private BaseEntity entity(String id, ModuleType type, String url) {
        BaseEntity entity = new BaseEntity();
        entity.setDownloadId(id);
        entity.setModuleType(type);
        entity.setUrl(url);
        entity.setFileExtension(".bin");
        entity.setNotifyEnabled(false);
        return entity;
    }

    private DownloadListener2<BaseEntity> listener(final String id) {
        return new DownloadListener2<BaseEntity>() {
            @Override
            public void onPending() {
                record(id, "pending");
            }

            @Override
            public void onStart() {
                record(id, "start");
            }

            @Override
            public void onFailed(String error) {
                record(id, "failed");
            }
        };
    }

    private void record(String id, String event) {
        if (!events.containsKey(id)) {
            events.put(id, new ArrayList<String>());
        }
        events.get(id).add(event);
    }
}
