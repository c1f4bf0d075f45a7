/*
 * Base card view for home grids. After inflation it looks up the cover, author avatar, info text
 * and picture badge children by id, and setData fills them from a card object. Subclasses override
 * setData, call it first, then fill infoText and their own views, and may override the avatar
 * visibility it sets. Author clicks are sent to the hosting Context when that Context implements
 * TargetNavigator.
 */
package com.jalmelio.video.presentation.home.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupaicustomui.editor.custom.blur.UniversalImageView;
import com.jalmelio.video.card.pojo.HomeCardPOJO;
import com.jalmelio.video.common.contract.TargetNavigator;

public class HomeBaseItemView extends RelativeLayout {

    /**
     * Kept so setData can check whether the hosting Context implements TargetNavigator.
     */
    public Context context;
    public UniversalImageView coverImage;
    public ImageView pictureLogo;
    public UniversalImageView authorAvatar;
    public TextView infoText;

    /**
     * Reassigned from the context on every setData call; subclasses assign it the same way for
     * their topic clicks.
     */
    protected TargetNavigator listener;

    public HomeBaseItemView(Context context) {
        this(context, null);
    }

    public HomeBaseItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        coverImage = (UniversalImageView) findViewById(R.id.imageView);
        authorAvatar = (UniversalImageView) findViewById(R.id.home_author);
        infoText = (TextView) findViewById(R.id.textView);
        pictureLogo = (ImageView) findViewById(R.id.home_picture_logo);
    }

    public void setData(final HomeCardPOJO pojo) {
        // If inflation has not yet filled these views, the call does nothing.
        if (coverImage == null || authorAvatar == null) {
            return;
        }

        coverImage.setData(pojo.cover);
        try{
        // The stored color gets a '#' prefix for Color.parseColor. A value that does not parse is
        // ignored, so the background keeps whatever color it had before.
        coverImage.setBackgroundColor(Color.parseColor("#"+pojo.cover.color));
           }catch(Exception e){}
        // A missing author hides the avatar with GONE, so it takes no layout space.
        if (pojo.author != null) {
            authorAvatar.setVisibility(View.VISIBLE);
            authorAvatar.setAsCircle(true);
            authorAvatar.setImageUrl(pojo.author.avatar);
        } else {
            authorAvatar.setVisibility(View.GONE);
        }

        // The badge shows only when operation is exactly "Picture"; any other value or null hides
        // it.
        if (pojo.operation != null && "Picture".equals(pojo.operation))
            pictureLogo.setVisibility(VISIBLE);
        else
            pictureLogo.setVisibility(GONE);

        // The click listener is installed only when the Context implements TargetNavigator.
        // Otherwise the avatar keeps whatever click listener it already had.
        if (context instanceof TargetNavigator) {
            listener = (TargetNavigator) context;
            authorAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.navigateToTarget(pojo.author);
                }
            });
        }
    }
}
