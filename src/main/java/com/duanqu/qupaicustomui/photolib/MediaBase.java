package com.duanqu.qupaicustomui.photolib;

import java.io.File;

/**
 * An entry of the media lists: a name and, when there is one, a picture for it.
 */
public class MediaBase {

    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The file of the picture, null without one. */
    public File getImageFile() {
        return imageUrl == null ? null : new File(imageUrl);
    }
}
