// Stand-in for the video SDK's ProjectOptions (not served): the size, frame rate and length limit
// of the videos a session makes.
package com.duanqu.qupai.engine.session;

public class ProjectOptions {

    public final int videoWidth;
    public final int videoHeight;
    public final int videoFrameRate;
    public final long durationMaxMs;

    public ProjectOptions(int videoWidth, int videoHeight, int videoFrameRate, long durationMaxMs) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFrameRate = videoFrameRate;
        this.durationMaxMs = durationMaxMs;
    }
}
