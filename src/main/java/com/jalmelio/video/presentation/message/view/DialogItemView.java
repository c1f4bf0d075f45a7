/*
 * Base class for conversation row views. It holds the row's position and ResultListener from
 * attach, a Gson instance that subclasses use to parse payloads, and host, the TargetNavigator
 * taken from the context. Subclasses fill their child views in bind. attach should run first, so
 * that retry handlers use the current position.
 */
package com.jalmelio.video.presentation.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jalmelio.video.common.contract.TargetNavigator;
import com.jalmelio.video.presentation.message.callbacks.ResultListener;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

public abstract class DialogItemView extends LinearLayout {
    protected Gson gson = new Gson();

    protected Context context;

    protected int position;

    protected ResultListener listener;

    protected TargetNavigator host;

    public DialogItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // When the context does not implement TargetNavigator, host stays null, and subclass click
        // handlers that call it would fail.
        if (context instanceof TargetNavigator) {
            host = (TargetNavigator) context;
        }
    }

    public DialogItemView(Context context) {
        this(context, null);
    }

    /**
     * position is copied into retry handlers when bind runs, so it must be set again before each
     * rebind if the row has moved.
     */
    public void attach(int position, ResultListener listener) {
        this.position = position;
        this.listener = listener;
    }

    public abstract boolean bind(MessagePOJO.Author author, DialogItem item);
}
