/*
 * Runs downloads as a started service driven by intents whose extras carry a "type" command (add,
 * pause or stop) and an "itemdata" payload. A new task joins the static downloading queue and gets
 * a worker thread while fewer than three tasks of its module type run; otherwise it waits in the
 * pending queue. Every queued task is also saved through the controller. Workers report back to
 * messageHandler with what 2001; on pause, success, fail or stop the task leaves the downloading
 * queue and one pending task of the same module type is promoted. The service stops itself once
 * both queues are empty.
 */
package com.mx.zendezo;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mx.zendezo.utils.DownloadBroadcaster;
import com.mx.zendezo.control.BroadcastControl;
import com.mx.zendezo.control.DownloadController;
import com.mx.zendezo.control.EntityLists;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;

import java.io.File;
import java.util.ArrayList;

public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getName();

    /**
     * Static, so both queues outlive a single service instance; they are only cleared in
     * startNext, and only after both are already empty.
     */
    public static final ArrayList<BaseEntity> pendingQueue = new ArrayList<BaseEntity>();

    public static final ArrayList<BaseEntity> downloadingQueue = new ArrayList<BaseEntity>();

    /**
     * Applied per module type, not in total: three running tasks of one type do not block a task
     * of another type.
     */
    private final int maxConcurrent = 3;// 每种模块最大同时下载任务个数

    /**
     * Each work thread overwrites this, so it holds only the most recently created DownloadTask.
     */
    private DownloadTask worker;

    private Thread workThread = null;

    private DownloadController taskStore = null;

    /**
     * Built with this service during field setup, registered in onCreate for the status action and
     * unregistered in onDestroy.
     */
    private BroadcastControl broadcastControl = new BroadcastControl(this);

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mx.zendezo.download_status");
        registerReceiver(broadcastControl, filter);

        if (taskStore == null) {
            taskStore = DownloadController.getInstance(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Missing extras or an empty "type" fall through to the final return with nothing
            // done.
            Bundle data = intent.getExtras();
            if (intent == null || data == null
                    || TextUtils.isEmpty(data.getString("type"))) {
                return super.onStartCommand(intent, flags, startId);
            }

            String command = data.getString("type");
            int type = -1;
            // An unknown command leaves type at -1 and reaches the default branch, which does
            // nothing.
            switch (command) {
                case "add":// 添加下载项并开始下载
                    type = 0;
                    break;
                case "pause":// 暂停下载
                    type = 1;
                    break;
                case "stop":// 取消下载
                    type = 2;
                    break;
            }
            switch (type) {
                case 0:
                    // 添加并开始下载
                    Log.i(TAG, "onStartCommand() --> add");
                    // For add, "itemdata" is a serialized BaseEntity; for pause and stop it is a
                    // plain task id string.
                    BaseEntity entity = (BaseEntity) data.getSerializable("itemdata");
                    addTask(entity);
                    break;
                case 1:
                    // 暂停下载
                    Log.i(TAG, "onStartCommand() --> pause");
                    String pauseId = data.getString("itemdata");
                    pauseOrStop(pauseId, false);
                    break;
                case 2:
                    // 取消下载
                    Log.i(TAG, "onStartCommand() --> stop");
                    String stopId = data.getString("itemdata");
                    pauseOrStop(stopId, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, including the one pauseOrStop throws for an empty id, is only
            // printed, so that command is dropped.
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 添加下载项，并开始下载
     */
    private void addTask(BaseEntity entity) {
        // A null entity is only logged; an empty id is broadcast as failed but never queued or
        // saved; an id already in either queue is ignored.
        if (entity == null) {
            Log.e(TAG, "下载失败，BaseEntity为空");
        } else {
            String id = entity.getId();
            if (TextUtils.isEmpty(id)) {
                Log.i(TAG, "任务ID为空");
                entity.setState(FileState.STATUS_DOWNLOAD_FAIL);
                entity.setErrorMessage("任务ID为空");
                DownloadBroadcaster.sendStatus(this, "com.mx.zendezo.download_status", entity);
            } else if (EntityLists.containsId(pendingQueue, id)
                    || EntityLists.containsId(downloadingQueue, id)) {
                Log.i(TAG, "下载任务已存在 ");
            } else {
                // Example: with three tasks of this module type downloading, the new one waits as
                // pending with a broadcast; with two, it joins the downloading queue and its
                // thread starts.
                int count = EntityLists.countByModuleType(downloadingQueue, entity.getModuleType());
                if (count == maxConcurrent) {
                    Log.i(TAG, "添加新任务至等待队列:" + entity.getId());
                    pendingQueue.add(entity);
                    entity.setState(FileState.STATUS_DOWNLOAD_PENDING);
                    DownloadBroadcaster.sendStatus(this, "com.mx.zendezo.download_status", entity);
                } else {
                    Log.i(TAG, "添加新任务至下载队列:" + entity.getId());
                    downloadingQueue.add(entity);
                    startWorkThread(entity);
                }

                // 保存下载任务信息
                if (taskStore.getTheme(id) == null) {
                    taskStore.add(entity);
                } else {
                    taskStore.update(entity);
                }
            }
        }
    }

    /**
     * 暂停，停止下载任务
     * @param stop true：停止下载任务； false：暂停下载任务
     */
    private void pauseOrStop(String id, boolean stop) {
        // Pause and stop share one path; only the state set and the cleanup differ.
        if (TextUtils.isEmpty(id)) {
            Log.e(TAG, "操作失败，下载的任务id为空");
            throw new NullPointerException("操作失败，下载的任务id为空");
        }

        FileState state = FileState.STATUS_DOWNLOAD_PAUSE;
        if (stop) {
            state = FileState.STATUS_DOWNLOAD_STOP;
        }

        // A pending task never held a download slot, so removing it starts nothing else; stop
        // deletes its files and stored record, pause keeps the record with the new state.
        BaseEntity entity = EntityLists.findById(pendingQueue, id);
        if (entity != null) {
            Log.i(TAG, "任务在等待下载列表中:" + state);
            entity.setState(state);
            DownloadBroadcaster.sendStatus(this, "com.mx.zendezo.download_status", entity);
            if (stop) {
                releaseTask(entity);
            } else {
                taskStore.update(entity);// 更新下载状态
            }
            EntityLists.removeById(pendingQueue, id);
        } else {
            entity = EntityLists.findById(downloadingQueue, id);
            if (entity != null) {
                Log.i(TAG, "任务在正在下载列表中:" + state);
                // In START the task stays in the downloading queue; it only leaves when a PAUSE or
                // STOP message reaches messageHandler.
                if (FileState.STATUS_DOWNLOAD_START.equals(entity.getState())) {
                    entity.setState(state);
                    taskStore.update(entity);
                    DownloadBroadcaster.sendStatus(this, "com.mx.zendezo.download_status", entity);
                } else if (!FileState.STATUS_DOWNLOAD_PROGRESS.equals(entity
                        .getState())) {
                    entity.setState(state);
                    releaseTask(entity);
                    downloadingQueue.remove(entity);
                    DownloadBroadcaster.sendStatus(this, "com.mx.zendezo.download_status", entity);
                } else {
                    // During PROGRESS only the in-memory state changes and is broadcast; nothing
                    // is saved here.
                    entity.setState(state);
                    DownloadBroadcaster.sendStatus(this, "com.mx.zendezo.download_status", entity);
                }
            } else {
                Log.i(TAG, "任务没有在下载:" + state);
                // A pause for an id in neither queue does nothing; a stop uses the stored record
                // to delete its files and broadcast.
                if (stop) {
                    entity = taskStore.getTheme(id);
                    if (entity != null) {
                        releaseTask(entity);
                        entity.setState(state);
                        DownloadBroadcaster.sendStatus(this, "com.mx.zendezo.download_status", entity);
                    }
                }
            }
        }
    }

    /**
     * 一个下载线程任务结束，接着开始下载队列中的任务
     * @param type 结束任务所属的模块类型
     */
    private void startNext(ModuleType type) {
        // Both queues empty means nothing is left to run, so the service stops itself.
        if (pendingQueue.size() == 0 && downloadingQueue.size() == 0) {
            Log.i(TAG, "没有下载任务，下载Service停止");
            pendingQueue.clear();
            downloadingQueue.clear();
            stopSelf();
        } else if (EntityLists.countByModuleType(downloadingQueue, type) < maxConcurrent
                && EntityLists.findByModuleType(pendingQueue, type) != null) {
            BaseEntity entity = EntityLists.findByModuleType(pendingQueue, type);
            startWorkThread(entity);
            downloadingQueue.add(entity);
            pendingQueue.remove(entity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastControl);
    }

    private void releaseTask(BaseEntity entity) {
        // Deletes both files and the stored record, so the task cannot resume later.
        deleteLocalFile(entity.getTempPath());// 删除当前下载线程正在下载的临时文件
        deleteLocalFile(entity.getFilePath());// 删除已经下载成功的当前下载任务的文件
        // 删除保存的下载任务信息
        taskStore.removeEntity(entity.getModuleType(), entity.getId());
    }

    private void deleteLocalFile(String path) {
        try {
            // An empty path is skipped, the result of delete is ignored, and errors are only
            // logged.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 启动下载工作线程
     *
     * @param entity : 下载对象，由它提供下载信息
     */
    private void startWorkThread(final BaseEntity entity) {
        // Each call makes a new thread whose only job is to build and start a DownloadTask
        // reporting to messageHandler.
        Log.i(TAG, "startWorkThread()");

        synchronized (this) {
            workThread = new Thread() {
                @Override
                public void run() {
                    Log.i(TAG, "启动下载线程：" + entity.getId());
                    worker = new DownloadTask(DownloadService.this, messageHandler, entity);
                    worker.start();
                }
            };
            // Priority 2 is below Thread.NORM_PRIORITY, so downloads yield to normal-priority
            // threads such as the UI.
            workThread.setPriority(2);
            workThread.start();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven only through start intents.
        throw new UnsupportedOperationException(
                "Cannot bind to eoeMarket DownloadService");
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * service; queue changes here thus run on the same thread as onStartCommand.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a BaseEntity; only what 2001 is handled, RESUME is only logged, and
            // other states such as PROGRESS are ignored.
            BaseEntity entity = (BaseEntity) msg.obj;
            ModuleType moduleType = entity.getModuleType();
            // 下载状态消息
            if (msg.what == 2001) {
                switch (entity.getState()) {
                    case STATUS_DOWNLOAD_RESUME:// 继续下载
                        Log.i(TAG, "handler-->resume()");
                        break;
                    case STATUS_DOWNLOAD_PAUSE:// 暂停
                        Log.i(TAG, "handler-->pause()");
                        downloadingQueue.remove(entity);
                        startNext(moduleType);
                        break;
                    case STATUS_DOWNLOAD_SUCCESS:// 下载成功
                        Log.i(TAG, "handler-->success()");
                        downloadingQueue.remove(entity);
                        startNext(moduleType);
                        break;
                    case STATUS_DOWNLOAD_FAIL:// 下载失败
                        Log.i(TAG, "handler-->fail()");
                        // Fail and stop delete files and the stored record; pause and success keep
                        // them.
                        releaseTask(entity);
                        downloadingQueue.remove(entity);
                        startNext(moduleType);
                        break;
                    case STATUS_DOWNLOAD_STOP:// 取消下载
                        Log.i(TAG, "handler-->stop()");
                        downloadingQueue.remove(entity);
                        releaseTask(entity);
                        startNext(moduleType);
                        break;
                }
            }
        }
    };
}
