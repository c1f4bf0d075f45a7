// Stand-in for the Xiaomi push SDK's MiPushClient (not served). The push service is not rebuilt:
// each command succeeds and its result is broadcast to the app's PushMessageReceiver, as the
// service does; registration yields this install's registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {

    /** registerPush */
    public static void a(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).commit();
        }
        sendResult(context, "register", regId);
    }

    /** setAlias */
    public static void b(Context context, String alias, String category) {
        sendResult(context, "set-alias", alias);
    }

    /** setUserAccount */
    public static void c(Context context, String account, String category) {
        sendResult(context, "set-account", account);
    }

    /** unsetUserAccount */
    public static void d(Context context, String account, String category) {
        sendResult(context, "unset-account", account);
    }

    /** subscribe */
    public static void e(Context context, String topic, String category) {
        sendResult(context, "subscribe-topic", topic);
    }

    /** accept time */
    public static void a(Context context, int acceptTime) {
        sendResult(context, "accept-time", String.valueOf(acceptTime));
    }

    private static void sendResult(Context context, String command, String argument) {
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(argument);
        Intent intent = new Intent(PushMessageReceiver.ACTION_COMMAND);
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", command);
        intent.putStringArrayListExtra("arguments", arguments);
        intent.putExtra("resultCode", 0L);
        context.sendBroadcast(intent);
    }
}
