package com.duanqu.qupaicustomui.editor.custom;

/**
 * One package of the caption or sticker list: id, name, icon URL, zip MD5 and zip URL.
 */
public class MXStickerBean {

    private long pid;
    private String pname;
    private String picon;
    private String md5;
    private String purl;

    public long getPid() {
        return pid;
    }

    public String getPname() {
        return pname;
    }

    public String getPicon() {
        return picon;
    }

    public String getMd5() {
        return md5;
    }

    public String getPurl() {
        return purl;
    }
}
