// Stand-in for the video SDK's font resolver (not served): turns a font asset into a Typeface.
package com.duanqu.qupai.asset;

import android.graphics.Typeface;

public interface FontResolver {

    /** The typeface of the font asset, or null when the asset has no font. */
    Typeface getTypeface(AssetID font);
}
