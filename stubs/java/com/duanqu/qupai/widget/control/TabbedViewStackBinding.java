// Stand-in for the video SDK's TabbedViewStackBinding (not served): the checked tab picks the view
// shown by the ViewStack.
package com.duanqu.qupai.widget.control;

public class TabbedViewStackBinding implements TabGroup.OnCheckedChangeListener {

    private ViewStack viewStack;

    public void setViewStack(ViewStack viewStack) {
        this.viewStack = viewStack;
    }

    public ViewStack getViewStack() {
        return viewStack;
    }

    @Override
    public void onCheckedChanged(TabGroup group, int checkedIndex) {
        if (viewStack != null) {
            viewStack.setActiveIndex(checkedIndex);
        }
    }
}
