/*
 * Copies four values of a push client message into the inherited PushMessage fields so that
 * PushManager can send them as Bundle extras; passThrough is true only when i() returns 1.
 */
package com.jalmelio.pushlib.mipush;

import com.jalmelio.pushlib.PushMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MiPushPayload extends PushMessage {

    private MiPushMessage pushMessage;

    public MiPushPayload() {
    }

    public MiPushPayload(MiPushMessage message) {
        pushMessage = message;
        notified = pushMessage.g();
        passThrough = pushMessage.i() == 1;
        notifyId = pushMessage.f();
        content = pushMessage.c();
    }
}
