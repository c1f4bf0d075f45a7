package com.duanqu.qupaicustomui.editor.download;

import com.duanqu.qupai.asset.AssetInfo;

import java.io.File;

/**
 * One asset of the editor's lists (caption or sticker package, music, filter). A package is
 * downloaded as the zip at path and unpacked into pathRoot; it is available once its content
 * exists.
 */
public class VideoEditBean implements AssetInfo {

    private final int type;
    private final long id;
    private final String name;
    private final String contentPath;
    private final int category;
    private final boolean downloadable;

    public String icon;
    public String md5;
    public int fonttype;
    /** Where the package zip is downloaded from. */
    public String resourceUrl;
    /** The download's label. */
    public String videoName;
    /** The downloaded zip. */
    public File path;
    /** The folder the zip is unpacked into. */
    public String pathRoot;

    private String remoteBannerURL;
    private String remoteIconURL;

    public VideoEditBean(int type, long id, String name, String contentPath, int category, boolean downloadable) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.contentPath = contentPath;
        this.category = category;
        this.downloadable = downloadable;
        this.videoName = name;
    }

    @Override
    public long getID() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getIconURIString() {
        return icon != null ? icon : remoteIconURL;
    }

    @Override
    public String getContentURIString() {
        return contentPath;
    }

    @Override
    public boolean isAvailable() {
        return contentPath != null && new File(contentPath).exists();
    }

    public int getCategory() {
        return category;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    /** Shown with the download mark: it can be downloaded and is not here yet. */
    public boolean isDownloadMasked() {
        return downloadable && !isAvailable();
    }

    public String getRemoteBannerURL() {
        return remoteBannerURL;
    }

    public void setRemoteBannerURL(String url) {
        remoteBannerURL = url;
    }

    public String getRemoteIconURL() {
        return remoteIconURL;
    }

    public void setRemoteIconURL(String url) {
        remoteIconURL = url;
    }
}
