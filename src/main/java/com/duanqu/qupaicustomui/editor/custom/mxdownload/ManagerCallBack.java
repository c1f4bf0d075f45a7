package com.duanqu.qupaicustomui.editor.custom.mxdownload;

import java.io.File;

/**
 * The download manager's callback of one running download: it keeps the download's state in its
 * DownloadInfo and passes each event on to the base callback, which the list may swap for the one
 * of the row now showing the download.
 */
public class ManagerCallBack {

    private final DownloadInfo downloadInfo;
    private final DownloadManager manager;
    private RequestCallBack<File> baseCallBack;

    ManagerCallBack(DownloadManager manager, DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
        this.manager = manager;
        this.downloadInfo = downloadInfo;
        this.baseCallBack = baseCallBack;
    }

    public RequestCallBack<File> getBaseCallBack() {
        return baseCallBack;
    }

    public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
        this.baseCallBack = baseCallBack;
    }

    /** The download was queued (startDownload has stored its WAITING state). */
    void onWaiting() {
        if (baseCallBack != null) {
            baseCallBack.onWaiting();
        }
    }

    void onStarted() {
        downloadInfo.setState(DownloadState.STARTED);
        manager.save(downloadInfo);
        if (baseCallBack != null) {
            baseCallBack.onStarted();
        }
    }

    void onLoading(long total, long current) {
        downloadInfo.setFileLength(total);
        downloadInfo.setProgress(current);
        if (baseCallBack != null) {
            baseCallBack.onLoading(total, current);
        }
    }

    void onSuccess(File file) {
        downloadInfo.setState(DownloadState.FINISHED);
        downloadInfo.setHandler(null);
        manager.save(downloadInfo);
        if (baseCallBack != null) {
            baseCallBack.setResult(file);
            baseCallBack.onSuccess(file);
        }
    }

    void onError(Throwable e) {
        downloadInfo.setState(DownloadState.ERROR);
        downloadInfo.setHandler(null);
        manager.save(downloadInfo);
        if (baseCallBack != null) {
            baseCallBack.onError(e, false);
        }
    }
}
