/*
 * Feed card that adds a like count and an optional topic label to the base card. When the card has
 * a topic, the topic row replaces the author avatar, and tapping the row navigates to the topic
 * through the hosting Context.
 */
package com.jalmelio.video.presentation.home.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelio.video.card.pojo.HomeCardPOJO;
import com.jalmelio.video.common.contract.TargetNavigator;

public class HomeFeedItemView extends HomeBaseItemView {

    private LinearLayout topicLayout;
    private TextView topicNameText;

    public HomeFeedItemView(Context context) {
        super(context);
    }

    public HomeFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        topicLayout = (LinearLayout) findViewById(R.id.home_topic);
        topicNameText = (TextView) findViewById(R.id.home_topic_name);

        super.onFinishInflate();
    }

    @Override
    public void setData(final HomeCardPOJO pojo) {
        // Base binding runs first, so the topic branch below has the final say on avatar
        // visibility.
        super.setData(pojo);

        infoText.setText(pojo.likeNum + "");
        // A zero count uses INVISIBLE rather than GONE, so the label keeps its space and the
        // layout does not shift.
        if (pojo.likeNum == 0)
            infoText.setVisibility(INVISIBLE);
        else
            infoText.setVisibility(VISIBLE);

        // A topic hides the avatar even when an author exists. Without a topic the avatar is
        // forced VISIBLE, even when the base hid it because the author was null.
        if (pojo.topic != null) {
            topicLayout.setVisibility(VISIBLE);
            authorAvatar.setVisibility(GONE);
            topicNameText.setText(pojo.topic.name);

            if (context instanceof TargetNavigator) {
                listener = (TargetNavigator) context;
                topicLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.navigateToTarget(pojo.topic);
                    }
                });
            }
        } else {
            topicLayout.setVisibility(GONE);
            authorAvatar.setVisibility(VISIBLE);
        }
    }
}
