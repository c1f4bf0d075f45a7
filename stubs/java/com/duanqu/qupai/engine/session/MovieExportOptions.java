// Stand-in for the video SDK's MovieExportOptions (not served): encoder, muxer and file format of
// an exported movie.
package com.duanqu.qupai.engine.session;

public class MovieExportOptions {

    private final String videoEncoderOptions;
    private final String muxerOptions;
    private final String fileFormat;

    public MovieExportOptions(String videoEncoderOptions, String muxerOptions, String fileFormat) {
        this.videoEncoderOptions = videoEncoderOptions;
        this.muxerOptions = muxerOptions;
        this.fileFormat = fileFormat;
    }

    public String getVideoEncoderOptions() {
        return videoEncoderOptions;
    }

    public String getMuxerOptions() {
        return muxerOptions;
    }

    public String getFileFormat() {
        return fileFormat;
    }
}
