// Stand-in for the Xiaomi push SDK's MiPushMessage (not served): a pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String content;
    private final int notifyId;
    private final boolean notified;
    private final int passThrough;

    MiPushMessage(String content, int notifyId, boolean notified, int passThrough) {
        this.content = content;
        this.notifyId = notifyId;
        this.notified = notified;
        this.passThrough = passThrough;
    }

    /** getContent */
    public String c() {
        return content;
    }

    /** getNotifyId */
    public int f() {
        return notifyId;
    }

    /** isNotified */
    public boolean g() {
        return notified;
    }

    /** getPassThrough: 1 for a pass-through message. */
    public int i() {
        return passThrough;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", notifyId=" + notifyId + ", notified=" + notified
                + ", passThrough=" + passThrough + "}";
    }
}
