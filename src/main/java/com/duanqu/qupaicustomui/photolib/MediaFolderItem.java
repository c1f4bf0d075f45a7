package com.duanqu.qupaicustomui.photolib;

/**
 * A folder of the media lists.
 */
public class MediaFolderItem extends MediaBase {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
