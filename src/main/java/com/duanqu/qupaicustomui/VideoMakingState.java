package com.duanqu.qupaicustomui;

/**
 * Shared state of the video-making screens.
 */
public class VideoMakingState {
    /**
     * How the video being made was started ("Record", "Import" or "Picture"); sent with its
     * upload.
     */
    public static String operationVideo = "";
}
