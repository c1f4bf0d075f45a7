package com.mx.zendezo;

/**
 * 下载回调。BroadcastControl calls it on the main thread for each status broadcast of the
 * request's entity; DownloadTasks calls onData with the prepared entity, or onFailed when the
 * entity is rejected. DownloadListener is the implementation callers extend.
 */
public interface DownloadCallback<T> {

    void onPending();

    void onStart();

    void onProgress(long downloadedSize, long totalSize);

    void onPause();

    void onResume();

    void onSuccess();

    void onFailed(String error);

    void onStop();

    void onData(T data);
}
