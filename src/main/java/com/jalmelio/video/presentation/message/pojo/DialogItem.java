/*
 * One row of a conversation, such as a text, an image, a notice or a time marker, plus a send
 * status that row views read to show a spinner or a retry icon. Payloads of any shape are stored
 * as a Gson JsonElement by setData and read back as a typed object by getData. Info and notice
 * rows parse that same element themselves.
 */
package com.jalmelio.video.presentation.message.pojo;

import android.text.TextUtils;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

public class DialogItem extends BaseTargetPOJO {

    public static final int STATUS_OK = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAIL = 2;

    public static final int RECEIVER = 0;
    public static final int SENDER = 1;

    /**
     * Rows default to 0 (OK). Only the send factories below start a row as loading.
     */
    public int status = STATUS_OK;

    public String type;
    public String message;
    // 时间戳
    public long timestamp;
    public MessagePOJO.Author author;

    public JsonElement data;

    public UniversalImagePOJO img;
    public int direction;

    public String image;

    public String getType() {
        // A null or empty type is reported as "text".
        return TextUtils.isEmpty(type) ? "text" : type;
    }


    public boolean isSender() {
        return this.direction == SENDER;
    }

    public <T> void setData(T data) {
        this.data = new Gson().toJsonTree(data);
    }

    public <T> T getData(Class<T> tClass) {
        return new Gson().fromJson(data, tClass);
    }

    /**
     * Both factories mark the row as sender and loading. DialogBottomMenu adds the row to the list
     * first, then sends it, and the request outcome later sets the row to 0 or 2.
     */
    public static DialogItem newTextSendItem(String text) {
        DialogItem item = new DialogItem();
        item.status = STATUS_LOADING;
        item.message = text;
        item.direction = SENDER;
        return item;
    }

    public static DialogItem newImageSendItem(String image) {
        DialogItem item = new DialogItem();
        item.status = STATUS_LOADING;
        item.image = image;
        item.type = "image";
        item.direction = SENDER;
        return item;
    }
}
