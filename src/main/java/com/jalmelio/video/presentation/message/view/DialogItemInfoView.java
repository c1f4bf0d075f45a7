/*
 * Row view for an info item with three parts: an optional user row (avatar, nickname, time) built
 * from item.author, an HTML message line, and an optional context card parsed from item.data into
 * DialogInfoItem. Each part is shown or hidden on every bind according to whether its fields are
 * empty, so a reused view shows only what the current item carries. Taps on the avatar and on the
 * card open the matching targetUri through host.
 */
package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.video.log.TimeFormatter;
import com.jalmelio.video.presentation.message.pojo.DialogInfoItem;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

public class DialogItemInfoView extends DialogItemView {

    private UniversalImageView avatarView;

    private TextView timeText;

    private TextView nicknameText;

    private TextView labelText;

    private UniversalImageView ctxIconView;

    private TextView ctxTitleText;

    private TextView ctxDescText;

    private View userRow;

    private View dataRow;

    public DialogItemInfoView(Context context) {
        this(context, null);
    }

    public DialogItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        // Clears any root click handler left on this view from elsewhere. This class never sets
        // one itself.
        setOnClickListener(null);
        Log.i("MX", gson.toJson(item.data));

        if (item != null) {
            // With no author, the whole user row is hidden and its child views keep whatever an
            // earlier bind put in them.
            if (item.author != null) {
                if (!TextUtils.isEmpty(item.author.avatar)) {
                    avatarView.setImageUrl(item.author.avatar);
                    avatarView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // targetUri is read from item.author when the tap happens. An empty
                            // value makes the tap do nothing.
                            if (!TextUtils.isEmpty(item.author.targetUri)) {
                                host.openUri(item.author.targetUri);
                            }
                        }
                    });
                    avatarView.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.author.nickname)) {
                    nicknameText.setText(item.author.nickname);
                    nicknameText.setVisibility(View.VISIBLE);
                } else {
                    nicknameText.setVisibility(View.GONE);
                }
                // The time appears only inside the user row. It uses TimeFormatter.formatDateTime
                // on the item's timestamp.
                timeText.setText(TimeFormatter.formatDateTime(item.timestamp));
                userRow.setVisibility(View.VISIBLE);
            } else {
                userRow.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(item.message)) {
                // The message is rendered as HTML, so tags in it become formatting instead of
                // literal text.
                labelText.setText(Html.fromHtml(item.message));
                labelText.setVisibility(View.VISIBLE);
            } else {
                labelText.setVisibility(View.GONE);
            }
            if (item.data != null) {
                // data is parsed again on each bind. A field missing from the JSON stays null,
                // which hides its view below.
                final DialogInfoItem infoItem = gson.fromJson(item.data, DialogInfoItem.class);
                if (!TextUtils.isEmpty(infoItem.ctxTitle)) {
                    ctxTitleText.setText(infoItem.ctxTitle);
                    ctxTitleText.setVisibility(View.VISIBLE);
                } else {
                    ctxTitleText.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(infoItem.ctxIcon)) {
                    ctxIconView.setImageUrl(infoItem.ctxIcon);
                    ctxIconView.setVisibility(View.VISIBLE);
                } else {
                    ctxIconView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(infoItem.ctxDesc)) {
                    ctxDescText.setText(Html.fromHtml(infoItem.ctxDesc));
                    ctxDescText.setVisibility(View.VISIBLE);
                } else {
                    ctxDescText.setVisibility(View.GONE);
                }
                // The card row is shown whenever data is present, even when all three of its
                // fields are empty.
                dataRow.setVisibility(View.VISIBLE);
                dataRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DialogInfoItem declares no targetUri field of its own, so this value is
                        // inherited from BaseTargetPOJO. An empty value means the tap is ignored.
                        if (!TextUtils.isEmpty(infoItem.targetUri)) {
                            host.openUri(infoItem.targetUri);
                        }
                    }
                });
            } else {
                dataRow.setVisibility(View.GONE);
            }
        }
        return true;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (UniversalImageView) this.findViewById(R.id.itemAvatar);
        avatarView.setAsCircle(true);
        ctxIconView = (UniversalImageView) this.findViewById(R.id.itemCtxIcon);
        ctxTitleText = (TextView) this.findViewById(R.id.itemCtxTitle);
        ctxDescText = (TextView) this.findViewById(R.id.itemCtxDesc);
        nicknameText = (TextView) this.findViewById(R.id.itemName);
        timeText = (TextView) this.findViewById(R.id.itemTime);
        // The message label uses the tvName id, the same id the text and timeline rows use for
        // their main label.
        labelText = (TextView) this.findViewById(R.id.tvName);
        dataRow = this.findViewById(R.id.itemData);
        userRow = this.findViewById(R.id.itemUser);
    }
}
