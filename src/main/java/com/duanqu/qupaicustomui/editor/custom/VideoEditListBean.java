/*
 * Pairs sticker meta information with a list of VideoEditBean entries. The plain getters and
 * setters store and return the references exactly as passed. Both fields are package-private, so
 * code in the same package can read them directly.
 */
package com.duanqu.qupaicustomui.editor.custom;

import com.duanqu.qupaicustomui.editor.download.VideoEditBean;

import java.util.List;

public class VideoEditListBean {
    MXStickerMeta mStickerMeta;
    List<VideoEditBean> mVideoEditBeans;

    public MXStickerMeta getmStickerMeta() {
        return mStickerMeta;
    }

    public void setmStickerMeta(MXStickerMeta mStickerMeta) {
        this.mStickerMeta = mStickerMeta;
    }

    public List<VideoEditBean> getmVideoEditBeans() {
        return mVideoEditBeans;
    }

    public void setmVideoEditBeans(List<VideoEditBean> mVideoEditBeans) {
        this.mVideoEditBeans = mVideoEditBeans;
    }
}
