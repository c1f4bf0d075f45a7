/*
 * A process-wide singleton that holds the registration state and the user id, alias and topic to
 * attach to it. Calls made before registration only store values. onRegisterSuccess, driven by
 * MessageReceiver, replays those values and sets registered, after which setUserId and setAlias
 * act at once. Incoming messages are wrapped as MiPushPayload and rebroadcast to the app's own
 * package for PushMessageReceiver. Registration and user id changes run only in the process whose
 * name equals the package name.
 */
package com.jalmelio.pushlib.mipush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

public class PushManager {

    private final static String TAG = PushManager.class.getName();

    private Context context;
    private boolean initialized = false;
    private boolean registered = false;
    private int userId;
    private String alias;
    private String topic;

    /**
     * The holder class delays creating the instance until the first getInstance call, and class
     * initialization guarantees that creation happens once, even across threads.
     */
    private static class SingletonHolder {
        static final PushManager INSTANCE = new PushManager();
    }

    public static PushManager getInstance(Context context) {
        return SingletonHolder.INSTANCE.init(context);
    }

    /**
     * Only the first context is kept, and as its application context, so contexts from later
     * callers are ignored and no activity is retained.
     */
    private PushManager init(Context context) {
        if (!initialized) {
            this.context = context.getApplicationContext();
            this.initialized = true;
        }
        return this;
    }

    public void registerPush(String appId, String appKey) {
        Log.d(TAG, String.format("registerPush appId %s appKey %s", appId, appKey));
        if (isMainProcess()) {
            Log.d(TAG, String.format("registerPush execute appId %s appKey %s", appId, appKey));
            com.xiaomi.mipush.sdk.MiPushClient.a(context, appId, appKey);
        }
    }

    public void onRegisterSuccess(String regId) {
        Log.d(TAG, String.format("onRegisterSuccess %s", regId));
        // A userId of 0 means no user and is skipped. For example, setUserId(42) before
        // registration only stores 42, and this step then passes "42".
        if (userId != 0) {
            Log.d(TAG, String.format("onRegisterSuccess setUserAccount uid %d", userId));
            com.xiaomi.mipush.sdk.MiPushClient.c(context, String.valueOf(userId), null);
        }
        if (alias != null) {
            com.xiaomi.mipush.sdk.MiPushClient.b(context, alias, null);
        }
        if (topic != null) {
            com.xiaomi.mipush.sdk.MiPushClient.e(context, topic, null);
        }
        registered = true;
    }

    public void setUserId(int uid) {
        if (isMainProcess()) {
            Log.d(TAG, String.format("setMXUserId uid %d", uid));
            // Once registered, the old id goes to d() and the new one to c(), so switching from 42
            // to 7 sends "42" and then "7"; before registration only the field changes, and
            // outside the main process nothing changes.
            if (registered) {
                if (userId != 0) {
                    Log.d(TAG, String.format("setMXUserId unsetUserAccount uid %d", userId));
                    com.xiaomi.mipush.sdk.MiPushClient.d(context, String.valueOf(userId), null);
                }
                if (uid != 0) {
                    Log.d(TAG, String.format("setMXUserId setUserAccount uid %d", uid));
                    com.xiaomi.mipush.sdk.MiPushClient.c(context, String.valueOf(uid), null);
                }
            }
            userId = uid;
        }
    }

    public void setAlias(String alias) {
        // Unlike setUserId, this is not limited to the main process, and a null alias only clears
        // the stored value.
        if (registered && alias != null) {
            com.xiaomi.mipush.sdk.MiPushClient.b(context, alias, null);
        }
        this.alias = alias;
    }

    public void onPassThroughMessage(MiPushMessage message) {
        Log.d(TAG, "onReceivePassThroughMessage: " + message.toString());
        broadcastMessage(message);
    }

    public void onNotificationClicked(MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked: " + message.toString());
        broadcastMessage(message);
    }

    public void onNotificationArrived(MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived: " + message.toString());
        broadcastMessage(message);
    }

    private void broadcastMessage(MiPushMessage miMsg) {
        MiPushPayload msg = new MiPushPayload(miMsg);
        Intent intent = new Intent("com.jalmelio.pushlib.message");
        // Restricting the intent to this package keeps the message inside the app.
        intent.setPackage(context.getPackageName());
        intent.putExtras(msg.toBundle());
        Log.d(TAG, "handleMessage sendBroadcast: com.jalmelio.pushlib.message");
        context.sendBroadcast(intent);
    }

    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
