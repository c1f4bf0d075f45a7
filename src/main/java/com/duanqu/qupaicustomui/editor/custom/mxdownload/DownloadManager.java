/*
 * Runs package downloads with OkHttp on a pool of three threads and mirrors each DownloadInfo into
 * a SQLite table keyed by url, so records survive a restart. startDownload saves the record as
 * WAITING and queues a DownloadTask. The task streams the response into the file and posts each
 * event to the main thread. There, ManagerCallBack updates and saves the record before calling the
 * caller's callback. A task knows it is cancelled when its callback is no longer the info's
 * handler, so removeDownload or a new startDownload for the same url stops it.
 */
package com.duanqu.qupaicustomui.editor.custom.mxdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.duanqu.qupaicustomui.app.QupaiApplication;
import com.duanqu.qupaicustomui.editor.download.VideoEditBean;
import com.duanqu.qupaicustomui.xutils.common.Callback;
import com.duanqu.qupaicustomui.xutils.ex.DbException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the editor's packages (three at a time) and keeps their records (url, file, state) in
 * a database, so a finished or broken download is known after a restart. Callbacks run on the
 * main thread.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final String TABLE = "download_info";

    /**
     * Created lazily by getInstance, so one manager owns the database helper and the thread pool.
     */
    private static DownloadManager instance;

    /**
     * In-memory records, looked up by url through getDownloadInfoFromeCache and filled from the
     * database at construction.
     */
    private final MergeArrayList<String, DownloadInfo> downloadInfoList = new MergeArrayList<>();
    private final DownloadDb db;
    /**
     * At most three downloads run at once; further tasks wait in the pool's queue while their
     * records stay WAITING.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Each event a DownloadTask reports goes through this handler, so the callbacks and the record
     * updates in ManagerCallBack run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private final DownloadStateConverter stateConverter = new DownloadStateConverter();

    /**
     * The first call also reads every stored record on the calling thread, because the constructor
     * runs loadRecords.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager(QupaiApplication.getBaseApplication());
        }
        return instance;
    }

    private DownloadManager(Context context) {
        db = new DownloadDb(context);
        loadRecords();
    }

    /**
     * A null url gives null without touching the list.
     */
    public DownloadInfo getDownloadInfoFromeCache(String url) {
        return url == null ? null : downloadInfoList.get(url);
    }

    /** Stops the download if it runs and forgets its record (the file stays). */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        // Clearing the handler is what stops a running task: its next cancelled() check is true
        // and it quits without reporting. The in-memory record is dropped before the row, so if
        // the delete fails, the row comes back after a restart.
        downloadInfo.setHandler(null);
        downloadInfo.setState(DownloadState.STOPPED);
        downloadInfoList.remove(downloadInfo);
        try {
            db.getWritableDatabase().delete(TABLE, "url = ?", new String[]{downloadInfo.getUrl()});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /**
     * Starts (or resumes, with autoResume, from the bytes already in savePath) the download of url
     * to savePath. When it already runs, the callback takes over its events.
     */
    public void startDownload(String url, String label, String savePath, boolean autoResume,
                               boolean autoRename, RequestCallBack<File> callback) throws DbException {
        // Reuses the record of an earlier download of the same url, so its progress carries over.
        DownloadInfo info = getDownloadInfoFromeCache(url);
        if (info == null) {
            info = new DownloadInfo();
            info.setUrl(url);
        }
        ManagerCallBack running = info.getHandler();
        // Only a handler in WAITING or STARTED counts as running; in that case the new label, path
        // and options are ignored and only the callback is swapped.
        if (running != null && (info.getState() == DownloadState.WAITING || info.getState() == DownloadState.STARTED)) {
            running.setBaseCallBack(callback);
            return;
        }
        info.setLabel(label);
        info.setFileSavePath(savePath);
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setState(DownloadState.WAITING);
        // A fresh callback object for each start: any older task of this info now sees cancelled()
        // and quits.
        ManagerCallBack handler = new ManagerCallBack(this, info, callback);
        info.setHandler(handler);
        downloadInfoList.add(info);
        // Stored before the task is queued, so the row reads WAITING even if the app dies before
        // the task starts.
        saveOrThrow(info);
        // Called directly on the calling thread, not posted, so the caller hears WAITING before
        // startDownload returns.
        handler.onWaiting();
        executor.execute(new DownloadTask(info, handler));
    }

    /** Records the package's file, already present and checked, as a finished download. */
    public void biaojiDownload(VideoEditBean bean) {
        // Marks a file already on disk as finished; bean.path must not be null. With a null
        // resourceUrl the record stays in memory only, because saveOrThrow skips infos without a
        // url.
        DownloadInfo info = getDownloadInfoFromeCache(bean.resourceUrl);
        if (info == null) {
            info = new DownloadInfo();
            info.setUrl(bean.resourceUrl);
            downloadInfoList.add(info);
        }
        info.setLabel(bean.videoName);
        info.setFileSavePath(bean.path.getAbsolutePath());
        // Length and progress are both the file's size, so the record reads as complete.
        info.setFileLength(bean.path.length());
        info.setProgress(bean.path.length());
        info.setState(DownloadState.FINISHED);
        save(info);
    }

    /**
     * Used by the callbacks and biaojiDownload: a database failure is only logged, and the
     * in-memory record stays as it is.
     */
    void save(DownloadInfo info) {
        try {
            saveOrThrow(info);
        } catch (DbException e) {
            Log.e(TAG, "cannot save download " + info.getUrl(), e);
        }
    }

    /**
     * Synchronized because saves come both from the thread that calls startDownload and from the
     * main thread's callbacks.
     */
    private synchronized void saveOrThrow(DownloadInfo info) throws DbException {
        if (info.getUrl() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("label", info.getLabel());
        values.put("fileSavePath", info.getFileSavePath());
        values.put("autoResume", info.isAutoResume() ? 1 : 0);
        values.put("autoRename", info.isAutoRename() ? 1 : 0);
        values.put("state", (Integer) stateConverter.fieldValue2DbValue(info.getState()));
        values.put("progress", info.getProgress());
        values.put("fileLength", info.getFileLength());
        try {
            // The url column is UNIQUE, so REPLACE deletes the url's old row and inserts a new
            // one; with AUTOINCREMENT the returned id changes on each save.
            long id = db.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            info.setId(id);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private void loadRecords() {
        Cursor c = null;
        try {
            // Ordered by id, so the records saved most recently come last.
            c = db.getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                info.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
                info.setLabel(c.getString(c.getColumnIndexOrThrow("label")));
                info.setFileSavePath(c.getString(c.getColumnIndexOrThrow("fileSavePath")));
                info.setAutoResume(c.getInt(c.getColumnIndexOrThrow("autoResume")) != 0);
                info.setAutoRename(c.getInt(c.getColumnIndexOrThrow("autoRename")) != 0);
                DownloadState state = stateConverter.getFieldValue(c, c.getColumnIndexOrThrow("state"));
                // nothing runs after a restart: an unfinished download waits to be resumed
                if (state == DownloadState.WAITING || state == DownloadState.STARTED) {
                    state = DownloadState.STOPPED;
                }
                info.setState(state);
                info.setProgress(c.getLong(c.getColumnIndexOrThrow("progress")));
                info.setFileLength(c.getLong(c.getColumnIndexOrThrow("fileLength")));
                downloadInfoList.add(info);
            }
        } catch (SQLException e) {
            // A read error keeps the records read before it, and the manager still starts.
            Log.e(TAG, "cannot read downloads", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Runs one download on a pool thread; each event reaches the handler through post.
     */
    private class DownloadTask implements Runnable {
        private final DownloadInfo info;
        private final ManagerCallBack handler;

        DownloadTask(DownloadInfo info, ManagerCallBack handler) {
            this.info = info;
            this.handler = handler;
        }

        /**
         * True once removeDownload has cleared the info's handler or a later startDownload has
         * replaced it.
         */
        private boolean cancelled() {
            return info.getHandler() != handler;
        }

        @Override
        public void run() {
            // A task queued behind others may already be cancelled by the time a thread picks it
            // up.
            if (cancelled()) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onStarted();
                }
            });
            final File target = new File(info.getFileSavePath());
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                // Resume point: with autoResume and 1000 bytes already on disk, the request asks
                // for bytes=1000- .
                long have = info.isAutoResume() && target.isFile() ? target.length() : 0;
                Request.Builder request = new Request.Builder().url(com.jalmelio.netlib.api.TokenInterceptor.toServer(info.getUrl()));
                if (have > 0) {
                    request.header("Range", "bytes=" + have + "-");
                }
                Response response = client.newCall(request.build()).execute();
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + info.getUrl());
                    }
                    // Appends only when the server answers 206; a plain 200 sends the whole file,
                    // so have goes back to 0 and the file is rewritten from the start.
                    boolean append = have > 0 && response.code() == 206;
                    if (!append) {
                        have = 0;
                    }
                    // The total is the bytes kept plus the bytes coming: 1000 kept and a 206 body
                    // of 4000 give 5000; an unknown body length gives -1.
                    final long total = body.contentLength() < 0 ? -1 : have + body.contentLength();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(target, append);
                    try {
                        byte[] buf = new byte[8192];
                        long done = have;
                        // Starting at 0 makes the first chunk report at once; after that, reports
                        // come at most every 200 ms so the main thread isn't flooded.
                        long lastReport = 0;
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            if (cancelled()) {
                                // Thrown rather than returned so the finally blocks close the file
                                // and the response; the partial file stays for a later resume.
                                throw new Callback.CancelledException("download cancelled");
                            }
                            out.write(buf, 0, n);
                            done += n;
                            long now = System.currentTimeMillis();
                            if (now - lastReport > 200) {
                                lastReport = now;
                                final long current = done;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.onLoading(total, current);
                                    }
                                });
                            }
                        }
                        // One last report after the final byte covers whatever the throttle
                        // skipped. With an unknown length the received count is sent as the total,
                        // so fileLength ends equal to progress.
                        final long current = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onLoading(total < 0 ? current : total, current);
                            }
                        });
                    } finally {
                        out.close();
                    }
                } finally {
                    response.close();
                }
                // Posted only after the response is closed; cancelled() is checked again on the
                // main thread because removeDownload may have run since the loop ended.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled()) {
                            handler.onSuccess(target);
                        }
                    }
                });
            } catch (Callback.CancelledException e) {
                // removed by removeDownload: its record is gone, nobody is told
                Log.i(TAG, "download cancelled " + info.getUrl());
            } catch (final Exception e) {
                // Any other failure, including an HTTP error status, is logged and reported
                // through onError unless the download was cancelled in the meantime.
                Log.e(TAG, "download failed " + info.getUrl(), e);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled()) {
                            handler.onError(e);
                        }
                    }
                });
            }
        }

        private void post(Runnable r) {
            mainHandler.post(r);
        }
    }

    /**
     * Version 1 schema; url is UNIQUE, so each url has one row, which the REPLACE in saveOrThrow
     * relies on.
     */
    private static class DownloadDb extends SQLiteOpenHelper {
        DownloadDb(Context context) {
            super(context, "editor_download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE,"
                    + " label TEXT, fileSavePath TEXT, autoResume INTEGER, autoRename INTEGER,"
                    + " state INTEGER, progress INTEGER, fileLength INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops every stored record rather than migrating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
