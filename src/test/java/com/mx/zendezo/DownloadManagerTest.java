/*
 * Runs whole downloads through the download manager and its service under Robolectric, and
 * compares the saved files byte for byte with the stub server's files. Each test queues work with
 * download() or downloadApk, which only starts the service by intent. DownloadStatics then builds
 * the service and feeds it those intents, and AppTestRunner.await polls until the asynchronous
 * work shows its result. listener() appends each callback name to the shared events list, so tests
 * can assert the exact order of callbacks. The three tests cover a finished song and app update
 * with its install intent and notification, a download stopped midway, and a stored paused
 * download resumed from its saved byte count.
 */
package com.mx.zendezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.duanqu.qupaicustomui.editor.music.utils.FileUtils;
import com.duanqu.qupaicustomui.utils.MD5Utils;
import com.jalmelio.video.DemoApplication;
import com.jalmelio.video.DownloadHelper;
import com.jalmelio.video.log.UrlUtils;
import com.jalmelio.video.misc.downapp.DownAppUpdater;
import com.jalmelio.video.misc.downapp.pojo.DownAppPOJO;
import com.mx.zendezo.control.DownloadController;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DownloadManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<String>();

    @Test
    public void theUpdateAndASongDownloadWithProgressNotificationsAndTheUpdateOpens() throws Exception {
        DownAppPOJO update = new DownAppPOJO();
        update.AppName = app.getPackageName();
        update.url = "https://api.example/files/app/update-1.2.0.apk";
        update.version_code = 120;
        // The checksum is read from the very file the stub server serves for this URL, so it
        // matches the bytes that arrive.
        update.md5 = MD5Utils.getFileMD5(new File("stubs/server/files/app/update-1.2.0.apk")); // as the server gives it
        DownAppUpdater.downloadApk(app, update, false);
        BaseEntity song = song("https://music-api.example/files/music/m101.mp3", "101");
        DownloadHelper.getDownloadManager(app).download(app, song, listener());
        // The final path is already set when download() returns, before any service has run.
        assertEquals(FileUtils.MUSIC_FILE_FOLDER + "101101.mp3", song.getFilePath());

        // Nothing is fetched until the service exists and has been fed. A true result means
        // download() or downloadApk started it with at least one intent.
        DownloadService service = DownloadStatics.service();
        assertTrue(DownloadStatics.feed(service));
        assertTrue(AppTestRunner.await(() -> events.contains("success")));
        // The order is exact: data, then start, then a single progress event reporting 0 of 24137
        // bytes, and finally success.
        assertEquals(Arrays.asList("data", "start", "progress 0/24137", "success"), events);
        assertArrayEquals(served("music/m101.mp3"), Files.readAllBytes(new File(song.getFilePath()).toPath()));

        String key = UrlUtils.getKey(update.url);
        // The apk is expected in mxvideo/temp on external storage, named by the URL's key written
        // twice and then .apk.
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "mxvideo/temp/" + key + key + ".apk");
        long apkLength = served("app/update-1.2.0.apk").length;
        // Both conditions are polled together, because the apk reaches full length and the install
        // activity starts only after the download ends.
        assertTrue(AppTestRunner.await(() -> apk.length() == apkLength && shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished notification is looked up by the key's hash code, the same key that names
        // the apk file.
        Notification done = shadowOf(notifications).getNotification(key.hashCode());
        assertEquals(key + " 下载完成", shadowOf(done).getContentTitle().toString());
        assertEquals(android.R.drawable.stat_sys_download_done, done.getSmallIcon().getResId());
        assertTrue(done.getLargeIcon() != null);
        // Only this one notification remains, since song() turns notifications off for the song.
        assertEquals(1, shadowOf(notifications).size());
        // Once both downloads have finished, the service stops itself.
        assertTrue(AppTestRunner.await(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void aStoppedDownloadEndsAndItsFilesAreRemoved() throws Exception {
        BaseEntity song = song("https://music-api.example/files/music/m102.mp3?rate=4000", "102");
        // With notifications on, the progress notification is posted under the download id's hash
        // code, here "102".hashCode().
        song.setNotifyEnabled(true);
        DownloadManager manager = DownloadHelper.getDownloadManager(app);
        manager.download(app, song, listener());
        DownloadService service = DownloadStatics.service();
        DownloadStatics.feed(service);
        File temp = new File(song.getTempPath());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for written bytes and a progress notification ensures that the stop below lands
        // mid-download rather than before the fetch starts.
        assertTrue(AppTestRunner.await(() -> temp.length() > 0 && shadowOf(notifications).getNotification("102".hashCode()) != null));
        Notification progress = shadowOf(notifications).getNotification("102".hashCode());
        assertEquals("正在下载: 102", shadowOf(progress).getContentTitle().toString());
        assertEquals(android.R.drawable.stat_sys_download, progress.getSmallIcon().getResId());
        assertEquals(100, shadowOf(progress).getMax());
        // The manager's list reports the same entity as still in progress.
        assertEquals(FileState.STATUS_DOWNLOAD_PROGRESS, manager.getAllEntities().get(0).getFileState());

        // The stop travels to the service as another intent, so the service must be fed again
        // before the stop takes effect.
        manager.deleteFile(app, "102");
        DownloadStatics.feed(service);
        assertTrue(AppTestRunner.await(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals("stop", events.get(events.size() - 1));
        // Both the partial temp file and the final file are removed, and the manager drops the
        // entity from its list.
        assertFalse(temp.exists() || new File(song.getFilePath()).exists());
        assertTrue(manager.getAllEntities().isEmpty());
    }

    @Test
    public void anUnfinishedDownloadIsListedAndResumedFromWhereItStoppedAtStart() throws Exception {
        // A previous run stored the song's download and its first 10000 bytes (written here as
        // zeros, so that what is fetched again shows) and was closed.
        BaseEntity song = song("https://music-api.example/files/music/m103.mp3", "103");
        // Called with no listener, download() fills in the song's save and temp paths. Its intent
        // never reaches a service, because the reset below drops it.
        DownloadHelper.getDownloadManager(app).download(app, song, null);
        song.setState(FileState.STATUS_DOWNLOAD_PAUSE);
        song.setTotalSize(24137);
        song.setCurrentSize(10000);
        // Stores the paused song with its 10000 of 24137 bytes, like the record a closed run
        // leaves behind.
        DownloadController.getInstance(app).add(song);
        new File(song.getTempPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song.getTempPath())) {
            out.write(new byte[10000]);
        }
        // The reset stands for a process restart. Clearing the started services drops the first
        // intent, so only the intents sent by the resume reach the service.
        DownloadStatics.reset();
        shadowOf(app).clearStartedServices();

        // The manager was dropped by the reset, so this list can only come from stored data.
        ArrayList<BaseEntity> unfinished = DownloadHelper.getDownloadManager(app).getAllEntities();
        assertEquals(1, unfinished.size());
        assertEquals("STATUS_DOWNLOAD_PAUSE", unfinished.get(0).getStatus());
        assertEquals(song.getFilePath(), unfinished.get(0).getFilePath());
        // Called through reflection with a null receiver, so the method is static and need not be
        // public.
        Method resume = DemoApplication.class.getDeclaredMethod("resumeDownloads", Context.class);
        resume.setAccessible(true);
        resume.invoke(null, app);
        DownloadService service = DownloadStatics.service();
        assertTrue(DownloadStatics.feed(service));
        File file = new File(song.getFilePath());
        assertTrue(AppTestRunner.await(() -> file.length() == 24137));
        byte[] expected = served("music/m103.mp3");
        // The first 10000 bytes are expected to stay zeros. A download that restarted from byte 0
        // would have overwritten them with the served bytes.
        Arrays.fill(expected, 0, 10000, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // After success, the entity also leaves the stored unfinished list.
        assertTrue(AppTestRunner.await(() -> DownloadHelper.getDownloadManager(app).getAllEntities().isEmpty()));
    }

    /** As MusicEditActivity.downloadMusic makes it. */
    private static BaseEntity song(String url, String id) {
        BaseEntity entity = new BaseEntity();
        entity.setModuleType(ModuleType.MODULE_OTHER);
        entity.setFileExtension(".mp3");
        entity.setUrl(url);
        entity.setName("song");
        entity.setUnzipEnabled(false);
        // Notifications start off; the stop test turns them on for its song.
        entity.setNotifyEnabled(false);
        entity.setDownloadId(id);
        entity.setSaveFolder(FileUtils.MUSIC_FILE_FOLDER);
        entity.setTempFolder(FileUtils.MUSIC_TEMP_FILE_FOLDER);
        return entity;
    }

    /**
     * The callback methods record only their names, plus the sizes or error text, into events, so
     * one list shows the order of everything that happened.
     */
    private DownloadListener<BaseEntity> listener() {
        return new DownloadListener<BaseEntity>() {
            @Override
            public void onData(BaseEntity data) {
                events.add("data");
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onProgress(long downloadedSize, long totalSize) {
                events.add("progress " + downloadedSize + "/" + totalSize);
            }

            @Override
            public void onSuccess() {
                events.add("success");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onFailed(String error) {
                events.add("failed " + error);
            }
        };
    }

    /**
     * Reads a file by the same relative path that follows /files/ in the test URLs.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File("stubs/server/files/" + path).toPath());
    }
}
