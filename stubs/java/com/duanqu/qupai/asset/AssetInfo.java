// Stand-in for the video SDK's AssetInfo (not served): what the engine needs to know of one asset
// (effect, font, music, sticker package).
package com.duanqu.qupai.asset;

public interface AssetInfo {

    long getID();

    int getType();

    String getTitle();

    String getIconURIString();

    /** Local path of the asset's content: a file or an unpacked package folder. */
    String getContentURIString();

    boolean isAvailable();
}
