/*
 * Accepts only the library's own message broadcast, rebuilds a PushMessage from the intent extras
 * and passes it to onPushMessage, an empty hook that a subclass overrides to act on messages.
 */
package com.jalmelio.pushlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.jalmelio.pushlib.message".equals(intent.getAction())) {
            Log.d("com.jalmelio.sdk.push", intent.toString());
            onPushMessage(context, PushMessage.fromBundle(intent.getExtras()));
        }
    }

    protected void onPushMessage(Context context, PushMessage message) {
    }
}
