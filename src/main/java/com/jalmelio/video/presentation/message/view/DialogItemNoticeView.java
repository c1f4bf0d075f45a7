/*
 * Row view for a notice. bind parses item.data into DialogNoticeItem and shows its title, an
 * optional cover, and an HTML description. When the notice has a target, it also shows a "more"
 * label. Taps on the row or on the description navigate to that target through host. Items with no
 * data leave every child view as an earlier bind set it.
 */
package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.video.common.view.HtmlTextView;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.DialogNoticeItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

public class DialogItemNoticeView extends DialogItemView {

    private TextView titleText;

    private TextView createTimeText;

    private UniversalImageView coverView;

    private HtmlTextView descText;

    private TextView moreText;

    public DialogItemNoticeView(Context context) {
        this(context, null);
    }

    public DialogItemNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, DialogItem item) {
        // Resets the root and description click handlers. They are set again only when the notice
        // has a target.
        setOnClickListener(null);
        descText.setOnClickListener(null);
        if (item.data != null) {
            DialogNoticeItem dialogNoticeItem = gson.fromJson(item.data, DialogNoticeItem.class);
            titleText.setText(dialogNoticeItem.title);
            // The creation-time label is always hidden, because nothing in DialogNoticeItem fills
            // it.
            createTimeText.setVisibility(View.GONE);
            // A missing cover, or an empty cover URL, hides the image.
            if (dialogNoticeItem.cover != null && dialogNoticeItem.cover.url != null && !TextUtils.isEmpty(dialogNoticeItem.cover.url)) {
                coverView.setVisibility(View.VISIBLE);
                coverView.setImageUrl(dialogNoticeItem.cover.url);
            } else {
                coverView.setVisibility(View.GONE);
            }
            descText.setHtml(host, dialogNoticeItem.desc);
            Log.i("MX", "dialogNoticeItem.isTargetAvailable():"+dialogNoticeItem.isTargetAvailable());
            // Without a target, only the label is hidden. The click handlers stay null from the
            // reset at the top of bind.
            if (dialogNoticeItem.isTargetAvailable()) {
                this.moreText.setVisibility(View.VISIBLE);
                this.moreText.setText(dialogNoticeItem.more);
                setOnClickListener(new NoticeClickListener(dialogNoticeItem));
                descText.setOnClickListener(new NoticeClickListener(dialogNoticeItem));
            } else {
                this.moreText.setVisibility(View.GONE);
            }
        }
        return true;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (UniversalImageView) this.findViewById(R.id.itemImage);
        titleText = (TextView) this.findViewById(R.id.itemTitle);
        descText = (HtmlTextView) this.findViewById(R.id.itemDesc);
        moreText = (TextView) this.findViewById(R.id.itemMore);
        createTimeText = (TextView) this.findViewById(R.id.itemCreateTime);
    }

    /**
     * The root and the description each get their own instance, bound to the same notice.
     */
    class NoticeClickListener implements OnClickListener {

        DialogNoticeItem notice;

        public NoticeClickListener(DialogNoticeItem notice) {
            this.notice = notice;
        }

        @Override
        public void onClick(View v) {
            // A tap within 500 ms of descText.lastClickTime is dropped. For example, with
            // lastClickTime 10000, a tap at 10300 gives 300 and does nothing, while a tap at 10600
            // gives 600 and navigates.
            if (System.currentTimeMillis() - descText.lastClickTime > 500) {
                host.navigateToTarget(notice);
            }
        }

    }
}
