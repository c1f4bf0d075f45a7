/*
 * A settings-style row holding an icon, a title and a notify badge, each found by id after
 * inflation. Its setters need onFinishInflate to have run first, since the child fields are null
 * until then. An empty or null badge string hides the badge, and any other string shows it.
 */
package com.jalmelio.video.presentation.mine.view;

import aimoxiu.theme.zg.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MinePublicItemView extends RelativeLayout {

    private ImageView icon;
    private TextView title;
    private TextView notify;

    public MinePublicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon= (ImageView) findViewById(R.id.itemIcon);
        title= (TextView) findViewById(R.id.itemTitle);
        notify= (TextView) findViewById(R.id.itemNotify);
    }

    public void setItem(int iconResId,String item){
        setItemIcon(iconResId);
        setItemTitle(item);
    }

    public void setItemIcon(int id) {
        icon.setImageResource(id);
    }

    public void setItemTitle(String content) {
        this.title.setText(content);
    }

    public void setItemNotify(String s) {
        // TextUtils.isEmpty treats null and "" alike, so callers pass "" to hide the badge; the
        // text is cleared as well, so a stale value is not kept.
        if (!TextUtils.isEmpty(s)) {
            notify.setText(s);
            notify.setVisibility(VISIBLE);
        } else {
            notify.setText("");
            notify.setVisibility(GONE);
        }
    }

    public void setItemNotifyOnClickListener(OnClickListener l){
        notify.setOnClickListener(l);
    }
}
