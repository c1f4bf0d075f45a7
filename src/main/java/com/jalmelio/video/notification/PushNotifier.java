/*
 * Parses a pushed message into its content, optionally fetches the image through the
 * universal-image-loader, and then posts one notification whose tap starts EmptyActivity with the
 * message's uri as its data. start decides between showing at once and waiting for the image. The
 * no-image path and both load callbacks all end in show. The message's notify id serves as both
 * the PendingIntent request code and the notification id.
 */
package com.jalmelio.video.notification;

import aimoxiu.theme.zg.R;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.jalmelio.netlib.api.TokenInterceptor;
import com.jalmelio.pushlib.PushMessage;
import com.jalmelio.video.misc.push.PushMessageContent;
import com.jalmelio.video.presentation.entry.EmptyActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows a pushed custom notification: its title and desc, its image (imgUrl) as the large icon.
 * A tap opens the message's uri through EmptyActivity.
 */
public class PushNotifier {

    private final Context context;
    private final PushMessage message;

    public PushNotifier(Context context, PushMessage message) {
        // Holds the application context, so the notifier can outlive its caller while the image
        // loads.
        this.context = context.getApplicationContext();
        this.message = message;
    }

    /**
     * Fetches the image first when there is one; the notification shows without it if that fails.
     */
    public void start() {
        final PushMessageContent content = message.parseContent(PushMessageContent.class);
        // Without parsed content or its custom part there is nothing to show, so no notification
        // is posted.
        if (content == null || content.custom == null) {
            return;
        }
        if (TextUtils.isEmpty(content.custom.imgUrl)) {
            show(content);
            return;
        }
        // The loader calls back asynchronously; the image url is first passed through
        // TokenInterceptor.toServer.
        ImageLoader.getInstance().loadImage(TokenInterceptor.toServer(content.custom.imgUrl), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Stored on the content so that show can read it as the large icon.
                content.custom.bitmap = loadedImage;
                show(content);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                show(content);
            }
        });
    }

    private void show(PushMessageContent content) {
        Intent intent = new Intent(context, EmptyActivity.class);
        // A null uri leaves the intent without data, and EmptyActivity then gets null from
        // getData.
        if (content.uri != null) {
            intent.setData(Uri.parse(content.uri));
        }
        // Needed to start an activity from a non-activity context such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, message.getNotifyId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.jalmelio_notification_icon)
                .setContentTitle(content.custom.title)
                .setContentText(content.custom.desc)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (content.custom.bitmap != null) {
            builder.setLargeIcon(content.custom.bitmap);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same notify id replaces the earlier notification instead of
        // adding another.
        manager.notify(message.getNotifyId(), builder.build());
    }
}
