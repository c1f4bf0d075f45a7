// Stand-in for the video SDK's RenderConf (not served): the export of one project.
package com.duanqu.qupai.render;

public interface RenderConf {

    /** Export the cover pictures, covering progress from to to. */
    void enableExportThumbnailTask(int from, int to);

    /** Export the movie, covering progress from to to. */
    void enableExportTask(int from, int to);

    void renderStart();

    void setDurationLimit(long durationMs);

    void setVideoFrameRate(int frameRate);

    void setOnRenderTaskListener(RenderTaskManager.OnRenderTaskListener listener);

    String getRenderOutputFilePath();

    /** A format with the picture number, counted from 1. */
    String getExportThumbnailPath();
}
