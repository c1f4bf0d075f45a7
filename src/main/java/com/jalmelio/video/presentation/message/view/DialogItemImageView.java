/*
 * Row view for an image message. bind shows the author's avatar, then the picture, then the send
 * state. A value in item.image that starts with "/" is loaded as a local file, which is how newly
 * sent rows look. Otherwise the server image described by item.img is used. Position and listener
 * come from attach in DialogItemView, which should run before bind so that retry reaches the right
 * row.
 */
package com.jalmelio.video.presentation.message.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.video.log.DisplayUtils;
import com.jalmelio.video.presentation.message.pojo.DialogItem;
import com.jalmelio.video.presentation.message.pojo.MessagePOJO;

import java.util.ArrayList;

public class DialogItemImageView extends DialogItemView {

    private UniversalImageView avatarView;

    private UniversalImageView imageView;

    private ProgressBar loadingBar;

    private View failIcon;

    public DialogItemImageView(Context context) {
        this(context, null);
    }

    public DialogItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean bind(final MessagePOJO.Author author, final DialogItem item) {
        avatarView.setImageUrl(author.avatar);
        // Avatar taps navigate only when the author has a target. Otherwise the handler is
        // cleared, so one set by an earlier bind of this view does not remain.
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
        DisplayUtils.dpToPx(180.0F);
        // 加载本地文件
        if (item.image != null && item.image.startsWith("/")) {
            //设置圆角
            imageView.setCornersRadius(10);
            // 默认自适应大小
            imageView.setAutoSize(true);
            // This branch has no stored width or height, so autoSize below is given the screen's
            // dimensions instead.
            imageView.setImageUrl(item.image);
            imageView.setGifAutoPlay(true);
            imageView.setPlaceholderImage(R.mipmap.ic_placeholder);
            imageView.autoSize(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // 加载网络图片
        } else if (item.img != null) {
            imageView.setAutoSize(true);
            // 设置圆角
            imageView.setCornersRadius(10);
            imageView.setPlaceholderImage(R.mipmap.ic_placeholder);
            // Server images are sized from the width and height sent in img.
            imageView.autoSize(item.img.width,item.img.height);
            imageView.setGifAutoPlay(item.img.autoPlay);
            // 判断是否是gif图
            if (!TextUtils.isEmpty(item.img.format) && "gif".equals(item.img.format)) {
                // GIFs prefer source and fall back to url when source is empty. For example,
                // format "gif" with an empty source loads url. Any other format always loads
                // source.
                if(!TextUtils.isEmpty(item.img.source)){
                    imageView.setImageUrl(item.img.source);
                }else{
                    imageView.setImageUrl(item.img.url);
                }
            } else {
                imageView.setImageUrl(item.img.source);
            }
            final ArrayList<UniversalImagePOJO> images = new ArrayList<UniversalImagePOJO>() {{
                add(item.img);
            }};
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // 判断图片状态
        if (item.status == DialogItem.STATUS_LOADING) {
            // Status 1 shows the spinner and 2 shows the retry icon. Status 0, or any other value,
            // hides both. DialogBottomMenu's SendSubscriber sets these codes.
            failIcon.setVisibility(GONE);
            loadingBar.setVisibility(VISIBLE);
        } else if (item.status == DialogItem.STATUS_FAIL) {
            // Retry resends the local path through listener.resendImage with the position from
            // attach. Without a listener, this bind sets no click handler.
            failIcon.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
            if (listener != null) {
                // The path is read into a local, so the retry handler resends the path this bind
                // saw.
                final String image = item.image;
                failIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.resendImage(image, position);
                    }
                });
            }
        } else {
            failIcon.setVisibility(GONE);
            loadingBar.setVisibility(GONE);
        }
        return true;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (UniversalImageView) this.findViewById(R.id.itemAvatar);
        imageView = (UniversalImageView) this.findViewById(R.id.itemImage);
        loadingBar = (ProgressBar) this.findViewById(R.id.itemLoading);
        failIcon = this.findViewById(R.id.itemFail);
        // The view fields are only looked up here, after inflation, so bind must not run on a view
        // whose layout has not been inflated.
        avatarView.setAsCircle(true);
    }

}
