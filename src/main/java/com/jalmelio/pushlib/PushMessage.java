/*
 * Carries one push message's notification flags, notification id and JSON content. It converts to
 * and from a Bundle with matching keys so it can travel as broadcast extras and later be parsed
 * into a type the caller chooses.
 */
package com.jalmelio.pushlib;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PushMessage {

    protected boolean notified;
    protected boolean passThrough;
    protected int notifyId;

    protected String content;

    public boolean getNotified() {
        return notified;
    }

    public int getNotifyId() {
        return notifyId;
    }

    /**
     * Returns null both when content is null and when Gson rejects it as malformed JSON, so a
     * caller cannot tell the two cases apart.
     */
    public <T> T parseContent(Class<T> classOfT) {
        T obj = null;
        if (this.content != null) {
            try {
                obj = new Gson().fromJson(content, classOfT);
            } catch (JsonSyntaxException e) {
            }
        }
        return obj;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNotified", notified);
        bundle.putBoolean("isPassThrough", passThrough);
        bundle.putInt("notifyId", notifyId);
        bundle.putString("content", content);
        return bundle;
    }

    /**
     * Reads the same four keys that toBundle writes; an absent key leaves the Bundle defaults of
     * false, 0 or null.
     */
    public static PushMessage fromBundle(Bundle bundle) {
        PushMessage message = new PushMessage();
        message.notified = bundle.getBoolean("isNotified");
        message.passThrough = bundle.getBoolean("isPassThrough");
        message.notifyId = bundle.getInt("notifyId");
        message.content = bundle.getString("content");
        return message;
    }
}
