// Stand-in for the video SDK's ThumbnailExportOptions (not served): how many cover pictures an
// export writes, and their size.
package com.duanqu.qupai.engine.session;

public class ThumbnailExportOptions {

    public final int count;
    public final int width;
    public final int height;

    public ThumbnailExportOptions(int count, int width, int height) {
        this.count = count;
        this.width = width;
        this.height = height;
    }
}
