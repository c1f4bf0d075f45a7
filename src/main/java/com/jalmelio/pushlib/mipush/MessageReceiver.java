/*
 * Adapts the push client's receiver callbacks to PushManager. Each of the three message callbacks
 * forwards its message to the singleton, which rebroadcasts it inside the app. Command results are
 * sorted by command name. A register result whose c() value is 0 hands its first argument to
 * onRegisterSuccess, which replays any user id, alias or topic stored before registration
 * finished.
 */
package com.jalmelio.pushlib.mipush;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushManager.getInstance(context).onPassThroughMessage(message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        PushManager.getInstance(context).onNotificationClicked(message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushManager.getInstance(context).onNotificationArrived(message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.a();
        List<String> arguments = message.b();
        // The argument list may be null or shorter than expected; missing entries become null
        // rather than throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.c() == 0L) {
            }
        } else if ("set-alias".equals(command)) {
            if (message.c() == 0L) {
            }
        } else if ("unset-alias".equals(command)) {
            if (message.c() == 0L) {
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.c() == 0L) {
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.c() == 0L) {
            }
        } else if ("accept-time".equals(command)) {
            if (message.c() == 0L) {
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.a();
        if ("register".equals(command)) {
            if (message.c() == 0L) {
                List<String> arguments = message.b();
                // Uses the same null-safe lookup as onCommandResult, so a null or empty argument
                // list passes null to onRegisterSuccess, which still marks the manager registered.
                String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
                PushManager.getInstance(context).onRegisterSuccess(cmdArg1);
            }
        }
    }
}
