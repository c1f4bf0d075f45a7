package com.duanqu.qupaicustomui.photolib;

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
}
