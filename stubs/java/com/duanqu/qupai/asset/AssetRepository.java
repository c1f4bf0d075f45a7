// Stand-in for the video SDK's AssetRepository (not served): the app's store of assets, which the
// engine and the editor's lists query.
package com.duanqu.qupai.asset;

import java.util.List;

public interface AssetRepository {

    enum Kind {
        FONT,
        DIY,
        SOUND,
        FILTER,
        MV
    }

    FontResolver getFontResolver();

    AssetInfo resolveAsset(AssetID id);

    List<? extends AssetInfo> find(Kind kind);
}
