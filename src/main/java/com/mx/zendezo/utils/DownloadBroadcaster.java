package com.mx.zendezo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mx.zendezo.entity.BaseEntity;

/**
 * 发送下载状态：广播给BroadcastControl（回调调用方、更新通知栏），消息给DownloadService的Handler（管理下载队列）。
 */
public class DownloadBroadcaster {

    /**
     * The entity travels as the "itemdata" extra, as it is when sent (the worker thread goes on
     * changing the entity itself).
     */
    public static void sendStatus(Context context, String action, BaseEntity entity) {
        Intent intent = new Intent(action);
        intent.putExtra("itemdata", entity.copy());
        context.sendBroadcast(intent);
    }

    public static void sendMessage(Handler handler, int what, BaseEntity entity) {
        Message message = handler.obtainMessage(what, entity);
        handler.sendMessage(message);
    }
}
