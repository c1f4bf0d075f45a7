/*
 * Turns download status broadcasts into callbacks on the requests held in the shared static
 * DownloadTasks.tasks list. onReceive reads the serialized entity under "itemdata", finds the
 * request with the same id, and dispatches on its file state. Start and pause write the state back
 * onto the stored entity, while stop, success and fail drop the request from the list. Requests
 * restored by DownloadTasks.loadPending carry a null callback, so broadcasts for them end at the
 * callback check. Progress and results are mirrored to the status bar through NotificationControl,
 * and a finished file may be opened with an ACTION_VIEW intent.
 */
package com.mx.zendezo.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mx.zendezo.DownloadCallback;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.DownloadRequest;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.util.MimeTypes;

import java.io.File;

public class BroadcastControl extends BroadcastReceiver {

    private static final String TAG = BroadcastControl.class.getName();

    /**
     * Only read as a null check; calling DownloadTasks.getInstance also sets
     * DownloadTasks.controller, which loadPending dereferences.
     */
    private static DownloadTasks tasks;

    private NotificationControl notifications;

    private Context context;

    /**
     * The stored context is the one openFile starts activities from.
     */
    public BroadcastControl(Context context) {
        this.context = context;
        if (tasks == null) {
            tasks = DownloadTasks.getInstance(context);
        }
        if (notifications == null) {
            notifications = NotificationControl.getInstance(context);
        }
    }

    public BroadcastControl() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.mx.zendezo.download_status".equals(intent.getAction())) {
            BaseEntity downloadBean = (BaseEntity) intent.getSerializableExtra("itemdata");
            if (downloadBean == null) {
                Log.i(TAG, "broadcast接受到的数据为空");
                return;
            }
            // 根据广播数据校验相对应的类的id判断，找callback
            DownloadCallback callback = null;
            BaseEntity requestEntity = null;
            // Linear scan by id, and the first match wins. requestEntity is captured here because
            // removeTask takes the request out of the list before openFile needs its file path.
            for (DownloadRequest request : DownloadTasks.tasks) {
                if (request.getEntity().getId().equals(downloadBean.getId())) {
                    callback = request.getCallback();
                    requestEntity = request.getEntity();
                    break;
                }
            }
            // callback为空
            if (callback == null) {
                Log.i(TAG, "callback为空");
                return;
            }

            // 根据不同的下载状态进行下载回调
            switch (downloadBean.getFileState()) {
                case STATUS_DOWNLOAD_PENDING:
                    Log.i(TAG, "STATUS_DOWNLOAD_PENDING");
                    callback.onPending();
                    break;
                case STATUS_DOWNLOAD_START:
                    Log.i(TAG, "STATUS_DOWNLOAD_START");
                    // 更新状态
                    updateState(downloadBean.getId(), FileState.STATUS_DOWNLOAD_START);
                    callback.onStart();
                    break;
                case STATUS_DOWNLOAD_PROGRESS:
                    // Progress notifications appear only when the entity asks for them, and never
                    // for MODULE_THEME; getModuleType must be non-null here.
                    if (downloadBean.isNotification()) {
                        if (!downloadBean.getModuleType().equals(ModuleType.MODULE_THEME)) {
                            notifications.showProgressNotification(downloadBean);
                        }
                    }
                    callback.onProgress(downloadBean.getProgressSize(), downloadBean.getTotalSize());
                    break;
                case STATUS_DOWNLOAD_PAUSE:
                    Log.i(TAG, "STATUS_DOWNLOAD_PAUSE");
                    // 更新状态
                    updateState(downloadBean.getId(), FileState.STATUS_DOWNLOAD_PAUSE);
                    callback.onPause();
                    break;
                case STATUS_DOWNLOAD_RESUME:
                    Log.i(TAG, "STATUS_DOWNLOAD_RESUME");
                    callback.onResume();
                    break;
                case STATUS_DOWNLOAD_STOP:
                    Log.i(TAG, "STATUS_DOWNLOAD_STOP");
                    removeTask(downloadBean.getId());
                    callback.onStop();
                    break;
                case STATUS_DOWNLOAD_SUCCESS:
                    Log.i(TAG, "STATUS_DOWNLOAD_SUCCESS");
                    removeTask(downloadBean.getId());
                    callback.onSuccess();
                    // On success a theme gets a one-line message instead, while other modules get
                    // the completed layout built by showProgressNotification.
                    if (downloadBean.isNotification()) {
                        if (!downloadBean.getModuleType().equals(ModuleType.MODULE_THEME)) {
                            // 更新通知栏信息
                            notifications.showProgressNotification(downloadBean);
                        } else {
                            // 更新通知栏信息
                            notifications.showMessage(downloadBean.getFileName() + " 下载完成");
                        }
                    }
                    if (downloadBean.isOpenFile() && requestEntity != null) {
                        openFile(requestEntity);
                    }
                    break;
                case STATUS_DOWNLOAD_FAIL:
                    Log.i(TAG, "STATUS_DOWNLOAD_FAIL");
                    removeTask(downloadBean.getId());
                    // The failure message is shown whether or not isNotification is set.
                    callback.onFailed(downloadBean.getErrorMessage());
                    // 更新通知栏信息
                    notifications.showMessage(downloadBean.getFileName() + " 下载失败");
                    break;
            }
        }
    }
    
    /**
     * 打开文件
     */
    private void openFile(BaseEntity entity){
        // Nothing happens when the file is missing. MimeTypes chooses the type from the file, and
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a non-activity context.
        File file=new File(entity.getFilePath());
        if(file.exists()){
            Intent intent= new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String  type = MimeTypes.getMimeType(file);
            intent.setDataAndType(Uri.fromFile(file), type);
            context.startActivity(intent);
        }
    }

    /**
     * Removes the first request whose entity id equals id, from the same static list that
     * DownloadTasks.download appends to.
     */
    public static void removeTask(String id) {
        for (int i = 0; i < DownloadTasks.tasks.size(); i++) {
            if (DownloadTasks.tasks.get(i).getEntity().getId().equals(id)) {
                DownloadTasks.tasks.remove(i);
                i--;
                break;
            }
        }
    }


    /**
     * Sets the state on the stored request's entity rather than on the broadcast copy, so later
     * readers of DownloadTasks.tasks see it.
     */
    public static void updateState(String id, FileState state) {
        for (int i = 0; i < DownloadTasks.tasks.size(); i++) {
            if (DownloadTasks.tasks.get(i).getEntity().getId().equals(id)) {
                DownloadTasks.tasks.get(i).getEntity().setFileState(state);
                break;
            }
        }

    }
}
