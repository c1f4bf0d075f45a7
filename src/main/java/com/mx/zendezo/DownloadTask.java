/*
 * Downloads one entity's URL into a cache file, resuming from the cached length when the server
 * allows it, and moves the file to its target path when done. start marks the entity START and
 * runs doDownload on the caller's thread. Each state change is saved through downloadStore,
 * broadcast, and sent to the handler. doDownload repeats attempts while the state is START or
 * PROGRESS, so changing the entity's state from elsewhere ends the read loop and the retry wait. A
 * failed attempt is retried up to three times while network and external storage are available;
 * without storage it fails, and without network it pauses.
 */
package com.mx.zendezo;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mx.zendezo.http.HttpConnectionFactory;
import com.mx.zendezo.control.DownloadController;
import com.mx.zendezo.utils.DownloadBroadcaster;
import com.mx.zendezo.utils.NetworkUtil;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * 下载任务业务类。(一个任务或线程只管一个文件的下载)
 */
public class DownloadTask {
    private static final String TAG = DownloadTask.class.getName();
    private Context context = null;
    private BaseEntity entity = null;					//下载文件对象
    /**
     * Reset to 0 at the start of doDownload. Failures one to three each lead to a retry wait, and
     * the fourth marks the entity failed, so there are at most four attempts.
     */
    private int retryCount = 0;							//下载失败后，重试下载次数
    private Handler handler = null;						//Handler用来发送下载进度信息
    private DownloadController downloadStore = null;

    public DownloadTask(Context context, Handler handler, BaseEntity entity) {
        this.context = context;
        this.handler = handler;
        this.entity = entity;
        this.downloadStore = DownloadController.getInstance(this.context);
    }

    public void start() {
        Log.i(TAG, "startDownload()");
        // Only an entity already in PROGRESS is skipped; one still in START is started again.
        if (entity.getState() == FileState.STATUS_DOWNLOAD_PROGRESS) {
            Log.i(TAG, "fileDownloader 任务已在下载中！");
            return;
        }
        entity.setState(FileState.STATUS_DOWNLOAD_START);
        DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
        DownloadBroadcaster.sendMessage(handler, 2001, entity);
        downloadStore.update(entity);
        // 启动下载任务
        doDownload();
    }

    private void doDownload() {
        Log.i(TAG, "doInBackground()");
        RandomAccessFile out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        File file = null;
        // Holding this task's monitor is what lets wait(500) below be called, and it keeps two
        // doDownload runs on one task from overlapping.
        synchronized (this) {
            retryCount = 0;
            Log.i(TAG, "doInBackground() :STATUS_DOWNLOAD_PROGRESS");
            // Success, a stop and each give-up path leave the state outside START and PROGRESS, or
            // return. So the loop only repeats after an exception that was given a retry.
            while ((FileState.STATUS_DOWNLOAD_PROGRESS.equals(entity.getState())) || (FileState.STATUS_DOWNLOAD_START.equals(entity.getState()))) {
                // Cleared on each attempt so the finally block closes only this attempt's
                // resources.
                out = null;
                in = null;
                conn = null;
                try {
                    conn = HttpConnectionFactory.openConnection(entity.getUrl());
                    file = createCacheFile();
                    Log.i(TAG, "检查本地缓存文件是否存在：" + file.exists());
                    long bytesAt = 0;
                    boolean canResume = false;
                    if (file.exists()) {
                        // 支持断点续传
                        Log.i(TAG, "本地文件存在，可以断点续传");
                        canResume = true;
                        bytesAt = file.length();
                        // A zero-length cache file is renamed to a timestamped name and deleted,
                        // so nothing is resumed. The rw RandomAccessFile below creates the file
                        // again.
                        if (bytesAt <= 0) {
                            File emptyFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
                            file.renameTo(emptyFile);
                            emptyFile.delete();
                            canResume = false;
                        }
                    }
                    Log.i(TAG, "是否断点续传：" + canResume);
                    if (canResume) {
                        // 断点续传
                        Log.i(TAG, "断点续传:" + bytesAt);
                        // Asks only for the bytes past the cached part; for example, a 4000-byte
                        // cache file sends bytes=4000-.
                        conn.setRequestProperty("Range", "bytes=" + bytesAt + "-");
                        conn.connect();
                        conn.getInputStream();
                        int rspCode = conn.getResponseCode();
                        // On a partial response the content length covers only the remaining part,
                        // so adding bytesAt gives the full size. For example, 6000 remaining plus
                        // 4000 cached gives 10000.
                        long len = conn.getContentLength() + bytesAt;
                        Log.i(TAG, "ResponseCode:" + rspCode);
                        //已经请求的文件长度 与 请求文件总长度 比较，
                        Log.i(TAG, "totalSize：" + downloadStore.getTotalSize(entity.getModuleType(), entity.getFileName()));
                        String savedTotalSize = downloadStore.getTotalSize(entity.getModuleType(), entity.getFileName());
                        long totalSize = 0;
                        // A missing or literal "null" stored size leaves totalSize at 0, which
                        // normally makes the check below reject the resume.
                        if (!TextUtils.isEmpty(savedTotalSize) && !"null".equals(savedTotalSize)) {
                            totalSize = Long.parseLong(downloadStore.getTotalSize(entity.getModuleType(), entity.getFileName()));
                        }
                        // The resume is kept only on HTTP 206 with a combined length equal to the
                        // stored total. Otherwise the offset drops to 0 and a new connection
                        // without a Range header is opened, so writing restarts at byte 0.
                        if (!(rspCode == HttpURLConnection.HTTP_PARTIAL && (len >= 0) && (len == totalSize))) {
                            bytesAt = 0;
                            conn.disconnect();
                            conn = HttpConnectionFactory.openConnection(entity.getUrl());
                        }
                    }
                    entity.setCurrentSize(bytesAt);
                    // For a new or rejected resume, bytesAt is 0 and this is just the content
                    // length. For a kept resume, it is the remaining length plus the cached bytes.
                    entity.setTotalSize(conn.getContentLength() + bytesAt);
                    // The state is checked again because it may have changed during the connection
                    // work; if it has left START and PROGRESS, the attempt ends through onStopped.
                    if ((FileState.STATUS_DOWNLOAD_START.equals(entity.getState())) || (FileState.STATUS_DOWNLOAD_PROGRESS.equals(entity.getState()))) {
                        entity.setState(FileState.STATUS_DOWNLOAD_PROGRESS);
                        downloadStore.update(entity);
                        DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
                        DownloadBroadcaster.sendMessage(handler, 2001, entity);
                        out = new RandomAccessFile(file, "rw");
                    } else {
                        onStopped();
                        return;
                    }
                    try {
                        // Writing starts at the resume offset, so the cached prefix is kept.
                        out.seek(bytesAt);
                        in = conn.getInputStream();
                        byte[] buf = new byte[4096];
                        int readed = 0;
                        Log.i(TAG, "开始读取数据:" + bytesAt);
                        long previousPercent = bytesAt / entity.getTotalSize();
                        long previousTime = System.currentTimeMillis();
                        long intervalTime = 0;
                        // The state is checked before each read, so a change away from PROGRESS
                        // stops streaming after the current chunk is written.
                        while ((FileState.STATUS_DOWNLOAD_PROGRESS.equals(entity.getState())) && (readed = in.read(buf)) > 0) {
                            // A cache file removed mid-download marks the entity failed. Because
                            // the state is then no longer PROGRESS, the break leads to onStopped.
                            if (!file.exists()) {
                                entity.setState(FileState.STATUS_DOWNLOAD_FAIL);
                                entity.setErrorMessage("缓存文件被删除，下载失败");
                                downloadStore.update(entity);
                                DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
                                DownloadBroadcaster.sendMessage(handler, 2001, entity);
                                break;
                            }
                            out.write(buf, 0, readed);
                            bytesAt += readed;
                            entity.setCurrentSize(bytesAt);
                            // Progress is saved after every chunk, while broadcasts and handler
                            // messages are throttled by the check below.
                            downloadStore.updateProgress(entity);
                            intervalTime = System.currentTimeMillis();
                            // 仅在进度百分比增加且距开始已满800毫秒时发送通知
                            if ((((entity.getCurrentSize() * 100) / entity.getTotalSize()) > previousPercent) && (intervalTime - previousTime) >= 800) {
                                // For example, 2500 of 10000 bytes gives 25, so the next notice
                                // needs at least 26 percent.
                                previousPercent = (entity.getCurrentSize() * 100) / entity.getTotalSize();
                                downloadStore.updateProgress(entity);
                                DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
                                DownloadBroadcaster.sendMessage(handler, 2001, entity);
                            }
                        }
                        // Still being in PROGRESS here means the stream ran out of data with no
                        // stop or failure. The cache file is moved to the target path and the
                        // entity marked successful.
                        if (entity.getState() == FileState.STATUS_DOWNLOAD_PROGRESS) {
                            if (file.exists()) {
                                file.renameTo(new File(entity.getTargetPath()));
                            }
                            onSuccess();
                        } else {
                            onStopped();
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both network and mounted external storage lead to a retry. With network but
                    // no storage the download fails, and with no network it is paused. Each
                    // give-up path breaks out of the outer loop.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            if (++retryCount <= 3) {
                                int stopTime = 0;
                                // Waits up to ten 500 ms slices, about five seconds, releasing the
                                // monitor, and stops early once the state leaves PROGRESS. The
                                // outer loop then retries only if the state is still START or
                                // PROGRESS.
                                while ((entity.getState() == FileState.STATUS_DOWNLOAD_PROGRESS) && (stopTime++ < 10)) {
                                    try {
                                        wait(500);
                                    } catch (InterruptedException ie) {
                                        ie.printStackTrace();
                                    }
                                }
                            } else {
                                entity.setState(FileState.STATUS_DOWNLOAD_FAIL);
                                entity.setErrorMessage(e.getMessage());
                                downloadStore.update(entity);
                                DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
                                DownloadBroadcaster.sendMessage(handler, 2001, entity);
                                break;
                            }
                        } else {
                            entity.setState(FileState.STATUS_DOWNLOAD_FAIL);
                            entity.setErrorMessage("SD卡不可用，请检查SD卡是否存在");
                            downloadStore.update(entity);
                            downloadStore.updateProgress(entity);
                            DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
                            DownloadBroadcaster.sendMessage(handler, 2001, entity);
                            break;
                        }
                    } else {
                        entity.setState(FileState.STATUS_DOWNLOAD_PAUSE);
                        downloadStore.update(entity);
                        downloadStore.updateProgress(entity);
                        DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
                        DownloadBroadcaster.sendMessage(handler, 2001, entity);
                        break;
                    }
                } finally {
                    // Runs after every attempt, including the returns and breaks above, so the
                    // connection and both streams are released before any retry.
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            Log.e(TAG, "in.close() error:" + e.getMessage());
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            Log.e(TAG, "out.close() error:" + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    private void onSuccess() {
        // Setting current size to the total makes listeners see the full size even when the last
        // throttled progress notice was skipped.
        entity.setCurrentSize(entity.getTotalSize());
        entity.setState(FileState.STATUS_DOWNLOAD_SUCCESS);
        downloadStore.update(entity);
        downloadStore.updateProgress(entity);
        DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
        DownloadBroadcaster.sendMessage(handler, 2001, entity);
    }

    /**
     * Saves and reports whatever state caused the stop; it does not set a state itself.
     */
    private void onStopped() {
        Log.i(TAG, "下载被终止" + entity.getState());
        downloadStore.update(entity);
        DownloadBroadcaster.sendStatus(context, "com.mx.zendezo.download_status", entity);
        DownloadBroadcaster.sendMessage(handler, 2001, entity);
    }

    /**
     * Creates the cache and target directories and an empty cache file. Errors are only logged, so
     * the result is null only when the failure came before the cache File was built.
     */
    private File createCacheFile() {
        Log.i(TAG, "generateFile()");
        File file = null;
        try {
            File cacheDir = new File(entity.getCacheDirPath());
            File fileDir = new File(entity.getDirPath());
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (fileDir != null && !fileDir.exists()) {
                fileDir.mkdirs();
            }
            file = new File(entity.getCacheFilePath());
            if (!file.exists()) {
                file.createNewFile();
            }
            Log.i(TAG, "文件路径：" + file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "文件夹创建出现问题");
        }
        return file;
    }
}
