/*
 * Gson model of a push message body. type selects how the message is handled, and data holds a
 * type-specific payload that getData binds on demand.
 */
package com.jalmelio.video.misc.push;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

public class PushMessageContent {
    public static final String SOFT_UPDATE = "soft_update";

    public static final String CUSTOM_NOTIFICATION = "custom_notification";

    public static final String USER_MESSAGE = "user_message";
    public String type;
    public String module;
    public JsonElement data;
    public String uri;
    public Custom custom;

    /**
     * Returns null when data is absent or when Gson rejects it with a syntax error for clazz.
     */
    public <T> T getData(Class<T> clazz) {
        T t = null;
        if (data != null) {
            try {
                Gson gson = new Gson();
                t = gson.fromJson(data, clazz);
            } catch (JsonSyntaxException e) {
            }
        }
        return t;
    }

    public class UserMessage {
        public String type;
        public String target;
        public int count;
    }

    public class Custom {
        public String imgUrl;
        public String type;
        public String title;
        /**
         * transient keeps the bitmap out of Gson serialization and deserialization.
         */
        public transient Bitmap bitmap;
        public String desc;
    }
}
