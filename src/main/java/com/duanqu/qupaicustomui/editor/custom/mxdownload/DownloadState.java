/*
 * Download states with the fixed numbers stored in the state column; valueOf(int) maps the numbers
 * back.
 */
package com.duanqu.qupaicustomui.editor.custom.mxdownload;

/**
 * States of one package download; value() is what the database keeps.
 */
public enum DownloadState {
    WAITING(0),
    STARTED(1),
    FINISHED(2),
    STOPPED(3),
    ERROR(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * An unknown number, such as 7, comes back as STOPPED rather than null.
     */
    public static DownloadState valueOf(int value) {
        for (DownloadState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return STOPPED;
    }
}
