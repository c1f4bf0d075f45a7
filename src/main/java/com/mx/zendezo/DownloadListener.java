/*
 * Gives empty bodies for the download lifecycle callbacks, so a subclass overrides only the events
 * it cares about, such as progress sizes or typed data.
 */
package com.mx.zendezo;

public abstract class DownloadListener<T> implements DownloadCallback<T> {

    public void onPending() {

    }

    public void onStart() {

    }

    public void onProgress(long downloadedSize, long totalSize) {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onSuccess() {

    }

    public void onFailed(String error) {

    }

    public void onStop() {

    }

    public void onData(T data) {

    }
}
