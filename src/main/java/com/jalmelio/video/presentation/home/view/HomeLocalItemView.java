/*
 * Nearby-feed card that shows the distance and an optional topic. With a topic, the topic row and
 * a location label are shown, the avatar is hidden, and tapping the row navigates to the topic.
 * Without a topic, both are hidden and the avatar is shown.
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
import com.jalmelio.video.presentation.home.format.FormatUtils;

public class HomeLocalItemView extends HomeBaseItemView {

    private LinearLayout topicLayout;
    private TextView topicNameText;
    private TextView locationTopicText;

    public HomeLocalItemView(Context context) {
        super(context);
    }

    public HomeLocalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        topicLayout = (LinearLayout) findViewById(R.id.home_topic);
        topicNameText = (TextView) findViewById(R.id.home_topic_name);
        locationTopicText = (TextView) findViewById(R.id.home_location_topic);

        super.onFinishInflate();
    }

    @Override
    public void setData(final HomeCardPOJO pojo) {
        super.setData(pojo);

        // The same distance string goes to both labels. infoText always shows it, while
        // locationTopicText appears only in the topic branch below.
        infoText.setText(FormatUtils.formatDistance(pojo.distance));
        locationTopicText.setText(FormatUtils.formatDistance(pojo.distance));

        if (pojo.topic != null) {
            topicLayout.setVisibility(VISIBLE);
            locationTopicText.setVisibility(VISIBLE);
            authorAvatar.setVisibility(GONE);
            topicNameText.setText(pojo.topic.name);

            // The topic click goes to the Context only when it implements TargetNavigator;
            // otherwise the row keeps any earlier listener.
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
            locationTopicText.setVisibility(GONE);
            // The avatar is forced VISIBLE here even when the base hid it because the author was
            // null.
            authorAvatar.setVisibility(VISIBLE);
        }
    }
}
