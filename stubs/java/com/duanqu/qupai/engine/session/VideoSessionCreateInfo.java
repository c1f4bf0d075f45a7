// Stand-in for the video SDK's session create info (not served): export settings and where the
// exported movie and its cover pictures go (the cover path is a format with the picture number,
// counted from 1).
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {

    private final MovieExportOptions movieExportOptions;
    private final ThumbnailExportOptions thumbnailExportOptions;
    private final String outputVideoPath;
    private final String outputThumbnailPath;

    public VideoSessionCreateInfo(MovieExportOptions movieExportOptions,
                                  ThumbnailExportOptions thumbnailExportOptions,
                                  String outputVideoPath, String outputThumbnailPath) {
        this.movieExportOptions = movieExportOptions;
        this.thumbnailExportOptions = thumbnailExportOptions;
        this.outputVideoPath = outputVideoPath;
        this.outputThumbnailPath = outputThumbnailPath;
    }

    public MovieExportOptions getMovieExportOptions() {
        return movieExportOptions;
    }

    public ThumbnailExportOptions getThumbnailExportOptions() {
        return thumbnailExportOptions;
    }

    public String getOutputVideoPath() {
        return outputVideoPath;
    }

    public String getOutputThumbnailPath() {
        return outputThumbnailPath;
    }
}
