/*
 * Schedules downloads by keeping one static list of requests and handing work to DownloadService
 * through intents. download first merges unfinished entities from the database, then validates the
 * entity and fills in its file and temp paths. It reports success at once when the final file
 * already exists; otherwise it queues the request and starts the service with type "add". stopTask
 * sends type "stop" with the id. BroadcastControl later reads the same list to route status
 * broadcasts to callbacks and removes finished entries. getInstance must have run before download,
 * since loadPending reads the static controller it sets.
 */
package com.mx.zendezo.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mx.zendezo.DownloadCallback;
import com.mx.zendezo.DownloadPaths;
import com.mx.zendezo.DownloadService;
import com.mx.zendezo.entity.ADEntity;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.DownloadRequest;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ThemeEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载调度中心
 */
public class DownloadTasks {
    
    private static final String TAG=DownloadTasks.class.getName();
    
    // 下载集合，判断任务是否被重复提交
    public static ArrayList<DownloadRequest> tasks=new ArrayList<DownloadRequest>();
    
    /**
     * Set by getInstance; loadPending dereferences it.
     */
    public static DownloadController controller;
    
    private static DownloadTasks instance;


    public static DownloadTasks getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTasks();
        }
        if (controller == null) {
            controller = DownloadController.getInstance(context);
        }
        return instance;
    }

    /**
     * 检查数据库，取出上次未完成的下载任务。
     */
    public static void loadPending() {
         // Entities already in the list by id are skipped, so repeated calls add nothing twice.
         // Restored requests get a null callback, which download later treats as not yet
         // submitted.
         ArrayList<BaseEntity> entities=controller.getEntities();
         for(BaseEntity entity:entities){
             boolean exist=false;
             for (DownloadRequest request : DownloadTasks.tasks) {
                 if (request.getEntity().getId().equals(entity.getId())) {
                     exist=true;
                 }
             }
             if(!exist){
                 DownloadRequest request=new DownloadRequest();
                 request.setEntity(entity);
                 request.setCallback(null);
                 DownloadTasks.tasks.add(request);
             }
         }
         Log.e(TAG,"未完成的任务："+DownloadTasks.tasks.size());
    }

    /**
     * 停止下载任务
     */
    public static void stopTask(Context context, String id) {
        Log.i(TAG, "DownloadContrl 收到停止下载请求");
        // 校验id，找到相对应的类
        boolean contains=false;
        // Only checks membership; the entry stays in the list until a stop status broadcast
        // reaches BroadcastControl.removeTask.
        for(DownloadRequest request:tasks){
            if(request.getEntity().getId().equals(id)){
                contains=true;
            }
        }
        if (!contains) {
            Log.e(TAG, "要停止的任务不存在!");
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "stop");
        // For stop requests the id string, not the entity, is sent under "itemdata".
        bundle.putSerializable("itemdata", id);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /**
     * 下载管理
     */
    public static void download(Context context, DownloadRequest request) {
        loadPending();
        
        BaseEntity entity = request.getEntity();
        DownloadCallback callback = request.getCallback();
        // The callback is used on both branches, so the request must carry one.
        if(!prepareEntity(entity)){
            //校验参数
            callback.onFailed(entity.getErrorMessage());
            return;
        }else{
            callback.onData(entity);
        }
        // 判断本地是否存在下载文件
        File file = new File(entity.getFilePath());
        // An existing final file counts as done, so the service is not started. Opening it here
        // always uses the APK MIME type, unlike BroadcastControl.openFile.
        if (file.exists()) {
            callback.onSuccess();
            if(entity.isOpenFile()){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
            return;
        }
        // 查找内存中是否存在下载任务
        boolean contains = false;
        // Example: a request restored with a null callback for id "7" is removed, and this request
        // takes its place. An entry for "7" that has a callback means the download was already
        // submitted, so nothing is sent. The removal inside the for-each is followed by break, so
        // iteration stops there.
        for (DownloadRequest downloadBeanCallback : tasks) {
            BaseEntity bean = downloadBeanCallback.getEntity();
            if (bean.getId().equals(entity.getId())) {
                // loadPending读出的任务没有回调，还未提交：由这次的请求替换
                contains = downloadBeanCallback.getCallback() != null;
                if (!contains) {
                    tasks.remove(downloadBeanCallback);
                }
                break;
            }
        }
        //不存在同一任务，开始下载
        if (!contains) {
            tasks.add(request);
            Intent intent = new Intent(context, DownloadService.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "add");
            bundle.putSerializable("itemdata", entity);
            intent.putExtras(bundle);
            context.startService(intent);
        }
    }
    
    /**
     * 校验BaseEntity的基本字段，并设置文件名和下载路径
     * @return true:校验通过 false:校验失败
     */
    private static boolean prepareEntity(BaseEntity entity) {
        String temp_path=DownloadPaths.commonTempDir;
        String store_path=DownloadPaths.commonFileDir;
        String file_name = null;
        
        // Checks run in the order moduleType, fileType, downloadUrl. The first failure sets the
        // error message and returns false, leaving the paths untouched.
        if (entity.getModuleType() == null) {
            entity.setErrorMessage("没有指定moduleType");
            return false;
        }

        if (TextUtils.isEmpty(entity.getFileType())) {
            entity.setErrorMessage("没有指定fileType");
            return false;
        }
        
        if(TextUtils.isEmpty(entity.getDownloadUrl())){
            entity.setErrorMessage("没有指定downloadUrl");
            return false;
        }
        // MODULE_THEME requires a ThemeEntity and MODULE_AD an ADEntity, or the cast throws.
        // MODULE_OTHER keeps the common directories and uses the id as the file name.
        switch (entity.getModuleType()) {
            case MODULE_PLUGIN:
                file_name = "plugin_" + entity.getFileName();
                store_path=DownloadPaths.pluginFileDir;
                temp_path =DownloadPaths.pluginTempDir;
                break;
            case MODULE_THEME:
                file_name = ((ThemeEntity) entity).getThemeFileName();
                store_path =DownloadPaths.themesDir;
                temp_path=DownloadPaths.themesTempDir;
                break;
            case MODULE_AD:
                file_name = ((ADEntity) entity).getApkName();
                store_path=DownloadPaths.juheApkFileDir;
                temp_path =DownloadPaths.juheApkTempDir;
                break;
            case MODULE_OTHER:
                file_name = entity.getId();
                break;
        }
        // A save dir overrides both directories. It is joined without a separator, so it needs a
        // trailing one, and temp files go in its "temp/" subfolder.
        if(!TextUtils.isEmpty(entity.getSaveDir())){
            store_path=entity.getSaveDir();
            temp_path=entity.getSaveDir()+"temp/";
        }
        entity.setFileName(file_name);
        // The millisecond clock is narrowed to int, so only its low 32 bits are stored.
        entity.setRequestTime(Long.valueOf(System.currentTimeMillis()).intValue());
        entity.setTempPathFolder(temp_path);
        entity.setFilePathFolder(store_path);
        // Example: store_path "themes/", file name "a", id "7" and file type ".zip" give
        // "themes/a7.zip", and the temp path becomes "a7.tmp" under temp_path. For MODULE_OTHER
        // with id "7" the name repeats the id, giving "77.zip".
        entity.setFilePath(store_path + entity.getFileName()+entity.getId()+entity.getFileType());
        entity.setTempPath(temp_path + entity.getFileName()+entity.getId()+".tmp");
        Log.e("DEV","getFileName:"+entity.getFileName());
        Log.e("DEV","getId:"+entity.getId());
        entity.setFileState(FileState.STATUS_DOWNLOAD_UNKNOW);
        return true;
    }
}
