// Stand-in for the video SDK's UIEditorPageProxy (not served).
package com.duanqu.qupai.project;

public class UIEditorPageProxy {

    /** The pages on which overlays (captions, stickers) are edited. */
    public static boolean isOverlayPage(UIEditorPage page) {
        return page == UIEditorPage.OVERLAY_TEXT
                || page == UIEditorPage.OVERLAY_DECORATE
                || page == UIEditorPage.OVERLAY_PHIZ;
    }
}
