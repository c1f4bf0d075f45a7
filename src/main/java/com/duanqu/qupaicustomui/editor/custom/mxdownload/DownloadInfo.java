/*
 * Holds one download's record, which the manager keeps both in memory and as a database row: the
 * source url, the target file, the resume options, the state and the byte counts. It also holds
 * the callback of the task now running for it. The state and the byte counts are volatile, so a
 * write made on one thread is seen on another without locking.
 */
package com.duanqu.qupaicustomui.editor.custom.mxdownload;

/**
 * One package download: where it comes from, where it goes, how far it is and its state.
 */
public class DownloadInfo {

    /**
     * Row id set by each save; because a save replaces the row for the same url, a later save can
     * give a different id.
     */
    private long id;
    private String url;
    private String label;
    private String fileSavePath;
    private boolean autoResume;
    private boolean autoRename;
    /**
     * New records start WAITING; startDownload sets WAITING again before it queues the task.
     */
    private volatile DownloadState state = DownloadState.WAITING;
    /**
     * Bytes in the file so far, counting bytes kept from an earlier partial download.
     */
    private volatile long progress;
    /**
     * Expected total bytes, or -1 while the server sends no length; the last progress report then
     * sets it to the bytes received.
     */
    private volatile long fileLength;
    /**
     * The running task checks this by identity: it stops once this no longer holds its own
     * callback. That happens when removeDownload clears it or startDownload installs a new one.
     */
    private ManagerCallBack handler;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /** The callback of the running download, or null when none runs. */
    public ManagerCallBack getHandler() {
        return handler;
    }

    public void setHandler(ManagerCallBack handler) {
        this.handler = handler;
    }
}
