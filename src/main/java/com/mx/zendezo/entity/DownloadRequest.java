package com.mx.zendezo.entity;

import com.mx.zendezo.DownloadCallback;
import com.mx.zendezo.DownloadListener;

/**
 * 一个下载请求：下载实体和它的回调。DownloadTasks.tasks keeps one per submitted download, and
 * BroadcastControl finds the callback through the entity's id.
 */
public class DownloadRequest {

    private BaseEntity entity;

    private DownloadCallback callback;

    public BaseEntity getEntity() {
        return entity;
    }

    public void setEntity(BaseEntity entity) {
        this.entity = entity;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * The public API's listener is the request's callback.
     */
    public void setListener(DownloadListener<?> listener) {
        this.callback = listener;
    }
}
