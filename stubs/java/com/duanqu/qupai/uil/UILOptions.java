// Stand-in for the video SDK's UILOptions (not served): universal-image-loader display options.
package com.duanqu.qupai.uil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UILOptions {

    /** Cached in memory and on disk. */
    public static final DisplayImageOptions DISK = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
}
