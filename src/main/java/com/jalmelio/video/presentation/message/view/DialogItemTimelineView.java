/*
 * Row view for a time marker in a conversation. bind shows only the item's timestamp and ignores
 * the author and all other fields.
 */
package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelio.video.log.TimeFormatter;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

public class DialogItemTimelineView extends DialogItemView {

    private TextView timeText;

    public DialogItemTimelineView(Context context) {
        this(context, null);
    }

    public DialogItemTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(MessagePOJO.Author author, DialogItem item) {
        // Uses TimeFormatter.formatTime, while info rows use formatDateTime.
        timeText.setText(TimeFormatter.formatTime(item.timestamp));
        return true;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The time label uses the shared tvName id.
        timeText = (TextView) this.findViewById(R.id.tvName);
    }

}
