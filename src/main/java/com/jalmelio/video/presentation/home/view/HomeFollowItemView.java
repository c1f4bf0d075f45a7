/*
 * Card for the follow feed. It binds like the base card, then replaces the info text with how long
 * ago the card was created.
 */
package com.jalmelio.video.presentation.home.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalmelio.video.card.pojo.HomeCardPOJO;
import com.jalmelio.video.presentation.home.format.FormatUtils;

public class HomeFollowItemView extends HomeBaseItemView {

    public HomeFollowItemView(Context context) {
        super(context);
    }

    public HomeFollowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setData(final HomeCardPOJO pojo) {
        super.setData(pojo);

        // ctime is read as epoch seconds by formatRelativeTime.
        infoText.setText(FormatUtils.formatRelativeTime(pojo.ctime));
    }
}
