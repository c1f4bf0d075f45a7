/*
 * Shows the "new version" dialog and downloads the upgrade APK. showUpdateDialog builds an
 * AlertDialog whose install button calls AppMarketLauncher.launchUpgrade, which may call back into
 * downloadApk. downloadApk queues the file with DownloadManager under mxvideo/temp on external
 * storage. After the download it checks the file against pojo.md5 and starts the system installer.
 * On a mismatch it deletes the file and reports the failure as a toast.
 */
package com.jalmelio.video.misc.downapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.duanqu.qupaicustomui.utils.MD5Utils;
import com.jalmelio.netlib.util.NetworkUtils;
import com.jalmelio.photopickerlib.utils.ScreenUtils;
import com.jalmelio.video.common.activity.BaseActivity;
import com.jalmelio.video.log.UrlUtils;
import com.jalmelio.video.misc.downapp.pojo.DownAppPOJO;
import com.mx.zendezo.DownloadListener;
import com.mx.zendezo.DownloadManager;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.ModuleType;

import java.io.File;

public class DownAppUpdater {
    public static void showUpdateDialog(Context context, DownAppPOJO downApp) {
        // Replacing AppName with the package name makes the download file name
        // packageName_versionCode.
        downApp.AppName = context.getPackageName();
        AlertDialog.Builder builder = buildUpdateDialog(context, downApp);
        builder.setTitle("发现新版本: V" + downApp.version_name).setMessage(downApp.notification);
        // For force2 the dialog cannot be dismissed and gets no cancel button. On Wi-Fi a visible
        // (non-silent) download also starts before the dialog appears.
        builder.setCancelable(!downApp.isForce2());
        if (downApp.isForce2()) {
            if (NetworkUtils.isWifiConnected(context))
                downloadApk(context, downApp, false);
        } else builder.setNegativeButton("取消", null);

        showDialog(context, builder);
    }

    /**
     * Only the install button is set here. The caller adds the title, the message and any cancel
     * button.
     */
    private static AlertDialog.Builder buildUpdateDialog(final Context context, final DownAppPOJO downApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppMarketLauncher.launchUpgrade(context, downApp);
            }
        });

        return builder;
    }

    private static void showDialog(Context context, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();

        // The window size is changed after show(). Width becomes 90% of the screen and height is
        // capped at 80%. For example, on a 2000 px screen a height of 1800 becomes 1600, while
        // WRAP_CONTENT (-2) is below the cap and is kept.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.9);
        params.height = (int) (params.height < ScreenUtils.getScreenHeight(context) * 0.8 ? params.height : ScreenUtils.getScreenHeight(context) * 0.8);
        dialog.getWindow().setAttributes(params);
    }

    public static void downloadApk(final Context context, final DownAppPOJO pojo, boolean isSilent) {
        BaseEntity entity = new BaseEntity();
        entity.setUrl(pojo.url);
        entity.setExtension(".apk");
        entity.setModuleType(ModuleType.MODULE_OTHER);
        entity.setSilent(isSilent);
        // With ".apk" as the extension, this gives files such as packageName_12.apk.
        entity.setName(pojo.AppName + "_" + pojo.version_code);
        entity.setAutoInstall(false); // installed in onSuccess, once the file matches pojo.md5
        entity.setSavePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mxvideo/temp/");
        entity.setKey(UrlUtils.getKey(pojo.url));
        entity.setCreateTime(System.currentTimeMillis());

        DownloadManager.getInstance(context).download(context, entity, new DownloadListener() {
            // Holds the entity delivered through onData. onSuccess reads its file path, so onData
            // has to arrive before onSuccess.
            BaseEntity entity;

            @Override
            public void onData(Object result) {
                setEntity((BaseEntity) result);
            }

            public void setEntity(BaseEntity entity) {
                this.entity = entity;
            }

            @Override
            public void onStart() {
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "mxvideo/temp");
                // Creates the temp folder before the download writes into it.
                if (!dir.exists()) dir.mkdir();
            }

            @Override
            public void onSuccess() {
                File apk = new File(entity.getFilePath());
                // A hash mismatch removes the file and reuses onFailed, so the user sees the
                // failure toast.
                if (!MD5Utils.checkMD5(apk, pojo.md5)) {
                    apk.delete();
                    onFailed("文件校验失败");
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer start even when context is not an Activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                context.startActivity(install);
            }

            @Override
            public void onFailed(String errMsg) {
                super.onFailed(errMsg);
                BaseActivity.showToast(context, pojo.AppName + "下载失败:" + errMsg);

            }
        });

    }
}
