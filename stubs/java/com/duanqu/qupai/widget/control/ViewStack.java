// Stand-in for the video SDK's ViewStack (not served): shows one of its views; the others take
// the visibility given to the constructor (e.g. View.GONE).
package com.duanqu.qupai.widget.control;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewStack {

    private final int inactiveVisibility;
    private final List<View> views = new ArrayList<>();
    private int activeIndex = -1;

    public ViewStack(int inactiveVisibility) {
        this.inactiveVisibility = inactiveVisibility;
    }

    public void addView(View view) {
        views.add(view);
        view.setVisibility(views.size() - 1 == activeIndex ? View.VISIBLE : inactiveVisibility);
    }

    public void setActiveIndex(int index) {
        activeIndex = index;
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setVisibility(i == index ? View.VISIBLE : inactiveVisibility);
        }
    }

    public int getActiveIndex() {
        return activeIndex;
    }
}
