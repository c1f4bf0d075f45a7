/*
 * Row view for a text message: the author's avatar, the message text and the send state. A spinner
 * shows while the row is loading. On failure a retry icon appears, and tapping it hands the text
 * back to the ResultListener given by attach.
 */
package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

public class DialogItemTextView extends DialogItemView {

    private UniversalImageView avatarView;

    private TextView messageText;

    private ProgressBar loadingBar;

    private ImageView failIcon;
    private Context itemContext;

    public DialogItemTextView(Context context) {
        this(context, null);
        itemContext = context;
    }

    public DialogItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        // Avatar taps navigate only when the author has a target. Otherwise the handler is
        // cleared, so one set by an earlier bind does not remain.
        if (author.isTargetAvailable()) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.navigateToTarget(author);
                }
            });
        } else {
            avatarView.setOnClickListener(null);
        }
        avatarView.setImageUrl(author.avatar);
        // The message is set as plain text, unlike info rows, which render it as HTML.
        messageText.setText(item.message);
        Log.i("MX",item.status+"");
        // 判断是否是发送中的消息
        if (item.status == DialogItem.STATUS_LOADING) {
            failIcon.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);
        } else if (item.status == DialogItem.STATUS_FAIL) {
            failIcon.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
            // Retry passes the text and the position from attach to listener.resendText. In
            // DialogBottomMenu, that call marks the row as loading and sends again.
            if (listener != null) {
                // The text is read into a local, so a retry resends exactly what this bind
                // displayed.
                final String message = item.message;
                failIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.resendText(message, position);
                    }
                });
            }
        } else {
            // Status 0, or any code other than 1 or 2, hides both indicators.
            failIcon.setVisibility(GONE);
            loadingBar.setVisibility(GONE);
        }
        return true;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (UniversalImageView) this.findViewById(R.id.itemAvatar);
        avatarView.setAsCircle(true);
        messageText = (TextView) this.findViewById(R.id.tvName);
        loadingBar = (ProgressBar) this.findViewById(R.id.itemLoading);
        failIcon = (ImageView) this.findViewById(R.id.itemFail);
    }

}
