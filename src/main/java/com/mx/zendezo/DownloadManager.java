/*
 * Holds the library's shared objects in static fields and passes download work to them.
 * getInstance creates the manager, the task scheduler and the entity store only the first time
 * each is null, but replaces appContext on every call. download, deleteFile and getAllEntities
 * reach those static fields directly, so getInstance must run first. download checks the network,
 * wraps the entity and listener in a DownloadRequest and gives it to the scheduler; deleteFile
 * stops a task by id, and getAllEntities reads from the store.
 */
package com.mx.zendezo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mx.zendezo.control.DownloadController;
import com.mx.zendezo.control.DownloadTasks;
import com.mx.zendezo.utils.NetworkUtil;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.DownloadRequest;

import java.util.ArrayList;

/**
 * 下载Api类，对外核心类。
 */
public class DownloadManager {
    private final static String TAG = DownloadManager.class.getName();

    public static DownloadManager instance;
    public static Context appContext;
    public static DownloadTasks scheduler;
    public static DownloadController store;

    /**
     * The scheduler and store are built from the context of the first call that finds them null;
     * later contexts only update appContext.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        if (scheduler == null) {
            scheduler = DownloadTasks.getInstance(context);
        }
        if (store == null) {
            store = DownloadController.getInstance(context);
        }
        appContext = context;
        return instance;
    }

    /**
     * The argument check only logs the first null it finds and never throws, so a null entity
     * still reaches the code below; a null callback is replaced by one that does nothing.
     */
    public void download(Context context, BaseEntity entity, DownloadListener<?> callback) {
        checkDownloadArgs(context, entity, callback);
        if (callback == null) {
            callback = new DownloadListener<Object>() {
            };
        }
        // When offline, the listener gets the failure message and no request is built or queued.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onFailed("网络不可用，请稍后再试");

        } else {
            DownloadRequest downloadRequest = new DownloadRequest();
            downloadRequest.setListener(callback);
            downloadRequest.setEntity(entity);
            DownloadManager.scheduler.download(context, downloadRequest);
        }
    }

    private void checkDownloadArgs(Context context, BaseEntity entity, DownloadListener<?> callback) {
        if (context == null) {
            Log.e(TAG, "context为空!");
        } else if (callback == null) {
            Log.e(TAG, "callback为空!");
        } else if (entity == null) {
            Log.e(TAG, "BaseEntity为空!");
        }
    }

    /**
     * Like the argument check, this only logs, so deleteFile still goes on with a null or empty
     * id.
     */
    private void checkFileName(Context context, String fileName) {
        if (context == null) {
            Log.e(TAG, "context为空!");
        } else if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "文件名为空，继续下载失败!");
        }
    }

    public void deleteFile(Context context, String id) {
        checkFileName(context, id);
        // The file is identified only by its download id when its task is stopped.
        scheduler.stopTask(context, id);
    }

    public ArrayList<BaseEntity> getAllEntities() {
        return store.getEntities();
    }
}
