// Stand-in for the video SDK's VideoSessionClient (not served): what the app gives the engine for
// one session (options, export settings, asset store, page navigation, JSON).
package com.duanqu.qupai.engine.session;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;

public interface VideoSessionClient {

    VideoSessionCreateInfo getCreateInfo();

    ProjectOptions getProjectOptions();

    AssetRepository getAssetRepository();

    PageNavigator getPageNavigator();

    JSONSupport getJSONSupport();
}
