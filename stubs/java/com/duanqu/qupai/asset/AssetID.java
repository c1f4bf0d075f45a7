// Stand-in for the video SDK's AssetID (not served): names one asset by its type and id.
package com.duanqu.qupai.asset;

import java.io.Serializable;

public class AssetID implements Serializable {

    public final int type;
    public final int id;

    public AssetID(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
