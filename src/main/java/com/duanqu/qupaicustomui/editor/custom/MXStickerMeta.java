package com.duanqu.qupaicustomui.editor.custom;

/**
 * Paging of the caption and sticker lists: this page and the number of pages (both from 1).
 */
public class MXStickerMeta {

    private int page;
    private int pages;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }
}
