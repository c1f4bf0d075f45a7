// Stand-in for the video SDK's TabGroup (not served): a group of views of which one is checked
// (activated); a tap checks a view, and the listener hears of each change of the checked index.
package com.duanqu.qupai.widget.control;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TabGroup {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabGroup group, int checkedIndex);
    }

    private final List<View> views = new ArrayList<>();
    private OnCheckedChangeListener listener;
    private int checkedIndex = -1;

    public void addView(View view) {
        final int index = views.size();
        views.add(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheckedIndex(index);
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedIndex(int index) {
        if (index == checkedIndex || index < 0 || index >= views.size()) {
            return;
        }
        checkedIndex = index;
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setActivated(i == index);
        }
        if (listener != null) {
            listener.onCheckedChanged(this, index);
        }
    }
}
