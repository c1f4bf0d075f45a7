/*
 * Describes one file in the media lists: its path, duration, time and size texts, and pixel size,
 * on top of MediaBase's name and picture. Width and height are set together through setSize and
 * stay 0 until then.
 */
package com.duanqu.qupaicustomui.photolib;

/**
 * A video or picture file.
 */
public class MediaItem extends MediaBase {

    private String data;
    private long duration;
    private String fileTime;
    private String sizeString;
    /**
     * A width or height of 0 means the size is unknown. VideoPhotoMergeActivity then reads the
     * size from the picture file's header before composing.
     */
    private int width;
    private int height;

    /** The file's path. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** Length in ms (0 for pictures). */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFileTime() {
        return fileTime;
    }

    public void setFileTime(String fileTime) {
        this.fileTime = fileTime;
    }

    public String getSizeString() {
        return sizeString;
    }

    public void setSizeString(String sizeString) {
        this.sizeString = sizeString;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
