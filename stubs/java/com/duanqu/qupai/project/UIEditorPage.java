// Stand-in for the video SDK's UIEditorPage (not served): the editor's render modes. index() is
// the mode number that get(int) takes back.
package com.duanqu.qupai.project;

public enum UIEditorPage {
    FILTER_EFFECT(0),
    OVERLAY_TEXT(1),
    OVERLAY_DECORATE(2),
    AUDIO_MIX(3),
    MV(4),
    OVERLAY_PHIZ(5);

    private final int index;

    UIEditorPage(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }

    public static UIEditorPage get(int index) {
        for (UIEditorPage page : values()) {
            if (page.index == index) {
                return page;
            }
        }
        return FILTER_EFFECT;
    }
}
