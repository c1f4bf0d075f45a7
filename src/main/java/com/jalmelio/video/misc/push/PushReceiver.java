/*
 * Handles incoming pushes by type. User messages update the unread message count through
 * AuthHelper. Custom notifications also update the count and post a notification through
 * PushNotifier. Soft-update pushes start a forced update check. Messages flagged as notified open
 * their content URI in EmptyActivity.
 */
package com.jalmelio.video.misc.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalmelio.authlib.AuthHelper;
import com.jalmelio.pushlib.PushMessage;
import com.jalmelio.pushlib.PushMessageReceiver;
import com.jalmelio.video.misc.downapp.manager.DownAppManager;
import com.jalmelio.video.notification.PushNotifier;
import com.jalmelio.video.presentation.entry.EmptyActivity;

public class PushReceiver extends PushMessageReceiver {

    @Override
    protected void onPushMessage(Context context, PushMessage message) {
        super.onPushMessage(context, message);

        PushMessageContent content = message.parseContent(PushMessageContent.class);
        // The check calls equals on content.type, so type must be non-null on this path. The check
        // below puts the constant first and tolerates a null type.
        if (!message.getNotified() && content != null && content.type.equals(PushMessageContent.USER_MESSAGE)) {
            handleUserMessage(context, content);

        }

        if (content != null && PushMessageContent.CUSTOM_NOTIFICATION.equals(content.type)) {
            // Custom notifications also pass through handleUserMessage, so any count in their data
            // is applied.
            handleUserMessage(context, content);
            PushNotifier notifier = new PushNotifier(context, message);
            notifier.start();
        }

        if (!message.getNotified() && content != null && content.type.equals(PushMessageContent.SOFT_UPDATE)) {
            DownAppManager.forceCheckUpdate(context);
        }

        if (message.getNotified()) {
            openContentUri(context, content);
        }

    }

    private void handleUserMessage(Context context, PushMessageContent content) {
        PushMessageContent.UserMessage data = content.getData(PushMessageContent.UserMessage.class);
        if (data != null) {
            // A positive count replaces the stored count, for example count 5 sets it to 5. With
            // count 0 or less, a message carrying both target and type adds one.
            if (data.count > 0) {
                AuthHelper.setMsgCount(context, data.count);
            } else if (data.target != null && data.type != null) {
                AuthHelper.addMsgCount(context, 1);
            }
        }

    }

    private void openContentUri(Context context, PushMessageContent content) {
        // Returns without action when there is no content or no URI.
        if (content == null || content.uri == null) return;
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.setData(Uri.parse(content.uri));
        // NEW_TASK is needed to start an activity from this receiver's context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
