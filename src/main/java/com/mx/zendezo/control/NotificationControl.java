/*
 * Builds status-bar notifications for downloads. showProgressNotification turns an entity's byte
 * counts into megabyte text and a 0–100 progress bar, and chooses between a finished layout and an
 * in-progress layout. In both layouts, tapping opens IntentActivity with a tag and data in the
 * extras. Each entity posts under its own notification id, so updates replace that download's
 * earlier notification. showMessage posts a short ticker under the fixed id 1. Any exception in
 * either method is printed and swallowed.
 */
package com.mx.zendezo.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.mx.zendezo.IntentActivity;
import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.melvinor.ResourceIds;

import java.io.File;
import java.text.DecimalFormat;

public class NotificationControl {

    /**
     * Build.VERSION.SDK is the API level as a string, parsed once when the class loads.
     */
    private static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

    private static NotificationControl instance;

    private Context context;

    public NotificationControl(Context context) {
        this.context = context;
    }

    /**
     * The first context passed wins; later calls return the same instance.
     */
    public static NotificationControl getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationControl(context);
        }
        return instance;
    }

    /**
     * 多文件下载的状态栏通知
     */
    public void showProgressNotification(BaseEntity bean) {
        try {
            // Get NotificationManager reference
            NotificationManager mNotifManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Notification builderNotify;
            Intent mIntent = new Intent();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context);
            PendingIntent pendingIntent;
            File itemFile = new File(bean.getFilePath());

            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            // Bytes become megabytes rounded to two decimals through the "#.00" pattern. Example:
            // 524288 bytes is 0.5 MB, which is formatted as ".50" and parsed back to 0.5, so
            // proStr is "0.5".
            float pro = Float.parseFloat(decimalFormat.format(bean.getProgressSize() / 1024f / 1024f));
            float total = Float.parseFloat(decimalFormat.format(bean.getTotalSize() / 1024f / 1024f));
            String proStr = "" + pro;
            // Adds a leading "0." only when the float's text lacks "0."; a value already printed
            // as "0.5" is left alone.
            if (pro < 1 && !String.valueOf(pro).contains("0.")) {
                proStr = "0." + pro;
            }
            String totalStr = "" + total;
            if (total < 1 && !String.valueOf(total).contains("0.")) {
                totalStr = "0." + total;
            }
            String allSize = "总大小:" + totalStr + "MB";
            String proSize = "已完成:" + proStr + "MB,";
            // Example: 3145728 of 12582912 bytes gives 3145728 * 100 / 12582912 = 25 percent on
            // the bar. A total of 0 makes that long division throw ArithmeticException, which the
            // catch swallows, so nothing is posted.
            long maxProgress = bean.getTotalSize();
            long progProgress = bean.getProgressSize();
            String title;
            String content;

            // The download counts as finished when the state is success, or when progress equals
            // total and the final file exists. The finished notification cancels on tap and
            // carries the file path, while the running one carries the serialized entity.
            if (FileState.STATUS_DOWNLOAD_SUCCESS.equals(bean.getFileState()) || (bean.getProgressSize() == bean.getTotalSize() && itemFile.exists())) {
                // 下载成功
                title = bean.getFileName() + " " + "下载完成";
                content = "点击安装";
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                mBuilder.setAutoCancel(true);
                mIntent.setClass(context, IntentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("filePath", bean.getFilePath());
                bundle.putString("tag", "download_complete");
                mIntent.putExtras(bundle);
                // Using the notification id as the request code gives one PendingIntent per
                // download, and FLAG_UPDATE_CURRENT replaces its extras on each update.
                pendingIntent = PendingIntent.getActivity(context,
                        bean.getNotificationId(), mIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // 正在下载
                title = "正在下载: " + bean.getFileName();
                content = proSize + allSize;
                mBuilder.setAutoCancel(false);
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                mIntent.setClass(context, IntentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "download_fail");
                bundle.putSerializable("data", bean);
                mIntent.putExtras(bundle);
                pendingIntent = PendingIntent.getActivity(context,
                        bean.getNotificationId(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Create the notification to be shown
            builderNotify = mBuilder
                    .setContentTitle(title)
                    .setContentText(content).setProgress(100,
                            (int) (progProgress * 100L / maxProgress),
                            false).setWhen(System.currentTimeMillis())
                    .setLargeIcon(
                            BitmapFactory.decodeResource(context.getResources(),
                                    ResourceIds.DrawableIds.jalmelio_notification_icon)).setContentIntent(
                            pendingIntent).build();
            // Display the notification
            mNotifManager.notify(bean.getNotificationId(), builderNotify);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示消息通知
     */
    public void showMessage(String message) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            Notification notification = builder.setTicker(message).setSmallIcon(ResourceIds.DrawableIds.jalmelio_notification_icon).build();
            // Posts and then immediately cancels under the fixed id 1; only the ticker text
            // carries the message, since no title or content is set.
            int notificationId = 1;
            notificationManager.notify(notificationId, notification);
            notificationManager.cancel(notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
