/*
 * Renders one conversation summary row in a message list: avatar, nickname, optional label, last
 * message, time, unread badge and a swipe-to-delete button. Child views are looked up once in
 * onFinishInflate, so the row must come from inflation before bindData or bindSummary is called.
 * Binding stores the summary, which onClick later reads. Tapping the row opens its target and
 * clears the unread count; tapping delete asks the hosting MessageActivity to remove the row
 * identified by its tag.
 */
package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.video.common.adapter.view.AdapterView;
import com.jalmelio.video.common.view.SwipeMenuLayout;
import com.jalmelio.video.log.TimeFormatter;
import com.jalmelio.video.presentation.message.activities.MessageActivity;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

public class MessageItemView extends AdapterView implements View.OnClickListener {

    private static final String TAG = MessageItemView.class.getName();

    private MessagePOJO.DialogSummary summary;

    private TextView messageView;
    private TextView nickNameView;
    private TextView countView;
    private TextView labelView;
    private TextView createTimeView;
    private UniversalImageView avatarView;
    private Button deleteView;
    private SwipeMenuLayout swipeLayout;

    public MessageItemView(Context context) {
        this(context, null);
    }

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bindData(Object data) {
        super.bindData(data);
        // Round-trips the generic adapter item through JSON with the inherited gson, so a map or
        // object with matching fields becomes a DialogSummary.
        MessagePOJO.DialogSummary dialogSummary =
                gson.fromJson(gson.toJson(data), MessagePOJO.DialogSummary.class);
        return bindSummary(dialogSummary);
    }

    public boolean bindSummary(MessagePOJO.DialogSummary dialogSummary) {
        summary = dialogSummary;
        // Author fields are written only when an author is present; otherwise the avatar, nickname
        // and label keep whatever they showed before.
        if (dialogSummary.author != null) {
            avatarView.setAsCircle(true);
            avatarView.setImageUrl(dialogSummary.author.avatar);
            nickNameView.setText(dialogSummary.author.getNickname());
            if (dialogSummary.author.label != null) {
                // A label x is shown as "[x]", and a missing label clears the text.
                labelView.setText("[" + dialogSummary.author.label + "]");
            } else {
                labelView.setText("");
            }
        }
        messageView.setText(dialogSummary.getMessage());
        createTimeView.setText(TimeFormatter.formatTime(dialogSummary.lastTime));

        Log.e(TAG, "data count:" + dialogSummary.count);
        // A zero count hides the badge; any other value, negative included, is shown as its
        // number.
        if (dialogSummary.count == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(String.valueOf(dialogSummary.count));
        }
        // Swiping and the delete listener are enabled only when the summary carries a delete
        // endpoint, so rows without one cannot be deleted.
        if (TextUtils.isEmpty(dialogSummary.delApi)) {
            swipeLayout.setSwipeEnable(false);
            deleteView.setOnClickListener(null);
        } else {
            swipeLayout.setSwipeEnable(true);
            deleteView.setOnClickListener(this);
        }
        this.setOnClickListener(this);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Row taps and delete taps share this listener, and the source view decides the branch.
        // The delete branch needs the context to be a MessageActivity and the row's tag to hold an
        // Integer, or the casts throw.
        if (v == this) {
            // Opening the target counts as reading it: the count is zeroed, the updated summary is
            // stored through storeAsJsonTree, and the badge is hidden without a rebind.
            host.openUri(summary.targetUri);
            summary.count = 0;
            storeAsJsonTree(summary);
            countView.setVisibility(View.GONE);
        } else if (v == deleteView) {
            ((MessageActivity) context).deleteMessage((int) getTag(), summary.delApi);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the inflated children exist; every bind path relies on these fields being set
        // here.
        avatarView = (UniversalImageView) findViewById(R.id.itemAvatar);
        nickNameView = (TextView) findViewById(R.id.itemNickName);
        countView = (TextView) findViewById(R.id.itemCount);
        messageView = (TextView) findViewById(R.id.itemMessage);
        createTimeView = (TextView) findViewById(R.id.itemCreateTime);
        labelView = (TextView) findViewById(R.id.itemLabel);
        swipeLayout = (SwipeMenuLayout) findViewById(R.id.itemSwipeLayout);
        deleteView = (Button) findViewById(R.id.itemDelView);
    }
}
