// Stand-in for the Xiaomi push SDK's PushMessageReceiver (not served): the app's receiver gets the
// stand-in's command results (action COMMAND) and pushed messages (action MESSAGE) and hands them
// to the hooks below.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    /**
     * Unlike the Xiaomi push SDK, whose receiver is declared for the SDK's own actions such as
     * com.xiaomi.mipush.RECEIVE_MESSAGE, this stub reacts only to these two action strings.
     */
    public static final String ACTION_COMMAND = "com.xiaomi.mipush.sdk.COMMAND";
    public static final String ACTION_MESSAGE = "com.xiaomi.mipush.sdk.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_COMMAND.equals(intent.getAction())) {
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("arguments"), intent.getLongExtra("resultCode", -1));
            if ("register".equals(message.a())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"),
                    intent.getIntExtra("notifyId", 0), intent.getBooleanExtra("notified", false),
                    intent.getIntExtra("passThrough", 0));
            if (intent.getBooleanExtra("clicked", false)) {
                onNotificationMessageClicked(context, message);
            } else if (message.i() == 1) {
                onReceivePassThroughMessage(context, message);
            } else {
                onNotificationMessageArrived(context, message);
            }
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
