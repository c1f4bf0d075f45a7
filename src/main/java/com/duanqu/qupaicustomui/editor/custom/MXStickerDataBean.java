/*
 * Holds a parsed sticker list: a meta object (the field comment sketches its list version and
 * categories) and the list of sticker entries. The getters and setters read and replace the fields
 * directly. The list is kept by reference, so a caller's later changes to it show up here.
 */
package com.duanqu.qupaicustomui.editor.custom;

import java.util.List;

public class MXStickerDataBean {

    /**
     * meta : {"listVer":1467079831570,"categories":[{"id":"0","name":"全部"},{"id":"1","name":"可爱"},{"id":"2","name":"滤镜"},{"id":"3","name":"节操"},{"id":"4","name":"脸萌"},{"id":"5","name":"扣脸"},{"id":"6","name":"贴字"},{"id":"7","name":"欧巴"},{"id":"8","name":"文字"},{"id":"9","name":"其它"},{"id":"10","name":"无敌"}]}
     * list :
     */

    private MXStickerMeta meta;
    /**
     * id : 1
     * name : 动态_害怕
     * status : 0
     * type : 4
     * featured : false
     * muxerFlag : 3
     */

    private List<MXStickerBean> list;

    public MXStickerMeta getMeta() {
        return meta;
    }

    public void setMeta(MXStickerMeta meta) {
        this.meta = meta;
    }

    public List<MXStickerBean> getList() {
        return list;
    }

    public void setList(List<MXStickerBean> list) {
        this.list = list;
    }
}
