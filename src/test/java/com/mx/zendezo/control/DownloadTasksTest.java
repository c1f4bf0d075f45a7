/*
 * Tests the download service's queues through the manager. The first test submits six downloads
 * and expects three MODULE_OTHER downloads running and one plugin. The fourth MODULE_OTHER
 * download waits as pending, and the repeated id is never submitted. Once a running download ends,
 * the pending one starts, and every download finishes with a saved file. The second test stops a
 * pending plugin download whose id equals a stored theme's id, and checks that the theme row is
 * kept. The listener keys events by id, so one map holds each download's callback order.
 */
package com.mx.zendezo.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.mx.zendezo.DownloadListener;
import com.mx.zendezo.DownloadManager;
import com.mx.zendezo.DownloadService;
import com.mx.zendezo.DownloadStatics;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.entity.ThemeEntity;
import com.mx.zendezo.theme.ThemeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DownloadTasksTest {

    /**
     * Both listeners for the repeated "o1" record under one key, so the map counts distinct ids.
     */
    private final Map<String, List<String>> events = new HashMap<String, List<String>>();

    @Test
    public void runsThreeDownloadsPerModuleTypeAndStartsTheQueuedOneWhenASlotFrees() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = DownloadManager.getInstance(app);
        List<BaseEntity> entities = new ArrayList<BaseEntity>();
        // Worked case: o1, o2 and o3 fill the three MODULE_OTHER slots, o4 is left pending, p1 is
        // the only plugin, and the second o1 is dropped as already submitted.
        for (String id : new String[]{"o1", "o2", "o3", "o4", "p1", "o1"}) {
            BaseEntity entity = entity(id, id.startsWith("p") ? ModuleType.MODULE_PLUGIN : ModuleType.MODULE_OTHER);
            entities.add(entity);
            manager.download(app, entity, listener(id));
        }

        DownloadService service = DownloadStatics.service();
        DownloadStatics.feed(service);
        // The second "o1" is already submitted, so it reaches no service.
        assertEquals(3, EntityLists.countByModuleType(DownloadService.downloadingQueue, ModuleType.MODULE_OTHER));
        assertEquals(1, EntityLists.countByModuleType(DownloadService.downloadingQueue, ModuleType.MODULE_PLUGIN));
        assertEquals(1, DownloadService.pendingQueue.size());
        assertEquals("o4", DownloadService.pendingQueue.get(0).getId());
        assertEquals(FileState.STATUS_DOWNLOAD_PENDING, DownloadService.pendingQueue.get(0).getState());

        // The service's handler may see a download end before its broadcast reaches the caller.
        assertTrue(AppTestRunner.await(() -> DownloadService.downloadingQueue.isEmpty() && DownloadService.pendingQueue.isEmpty()
                && shadowOf(service).isStoppedBySelf() && entities.subList(0, 5).stream()
                .allMatch(e -> events.containsKey(e.getId()) && events.get(e.getId()).contains("success"))));
        // There are five keys, not six, because the repeated o1 shares its entry.
        assertEquals(5, events.size());
        // o4 went through pending first, then started once a slot freed.
        assertEquals(Arrays.asList("pending", "start", "success"), events.get("o4"));
        for (int i = 0; i < 5; i++) {
            assertTrue(new File(entities.get(i).getFilePath()).length() > 0);
            // Whatever else was recorded, each download's last event must be success.
            assertEquals("success", events.get(entities.get(i).getId()).get(events.get(entities.get(i).getId()).size() - 1));
        }
    }

    @Test
    public void stoppingAQueuedPluginKeepsTheStoredThemeOfTheSameId() {
        Application app = RuntimeEnvironment.getApplication();
        ThemeEntity theme = new ThemeEntity();
        theme.setId("x");
        theme.setModuleType(ModuleType.MODULE_THEME);
        theme.setFileStatus(FileState.STATUS_DOWNLOAD_SUCCESS);
        // A finished theme is stored under id "x" before a plugin download uses the same id.
        ThemeDao.getInstance(app).insertTheme(theme);
        DownloadManager manager = DownloadManager.getInstance(app);
        // p1, p2 and p3 take the three plugin slots, so "x" is left pending when it is stopped.
        for (String id : new String[]{"p1", "p2", "p3", "x"}) {
            manager.download(app, entity(id, ModuleType.MODULE_PLUGIN), listener(id));
        }
        DownloadService service = DownloadStatics.service();
        DownloadStatics.feed(service);
        manager.deleteFile(app, "x");
        // The second feed delivers the stop intent that deleteFile sent.
        DownloadStatics.feed(service);

        assertTrue(AppTestRunner.await(() -> shadowOf(service).isStoppedBySelf()));
        // "x" never started, so the only events are pending and then stop.
        assertEquals(Arrays.asList("pending", "stop"), events.get("x"));
        // The stored theme row survives with its own module type.
        assertEquals(ModuleType.MODULE_THEME, ThemeDao.getInstance(app).getTheme("x").getModuleType());
    }

    private BaseEntity entity(String id, ModuleType type) {
        BaseEntity entity = new BaseEntity();
        entity.setDownloadId(id);
        entity.setName(id);
        entity.setModuleType(type);
        // Every entity fetches the same small file; only the id and module type tell them apart.
        entity.setUrl("https://music-api.example/files/lrc/m101.lrc");
        entity.setFileExtension(".lrc");
        entity.setNotifyEnabled(false);
        return entity;
    }

    private DownloadListener<BaseEntity> listener(final String id) {
        return new DownloadListener<BaseEntity>() {
            @Override
            public void onPending() {
                record(id, "pending");
            }

            @Override
            public void onStart() {
                record(id, "start");
            }

            @Override
            public void onSuccess() {
                record(id, "success");
            }

            @Override
            public void onStop() {
                record(id, "stop");
            }

            @Override
            public void onFailed(String error) {
                record(id, "failed");
            }
        };
    }

    private void record(String id, String event) {
        // The first event for an id creates its list.
        if (!events.containsKey(id)) {
            events.put(id, new ArrayList<String>());
        }
        events.get(id).add(event);
    }
}
