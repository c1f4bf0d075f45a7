// Stand-in for the Baidu place search SDK's PoiInfo (not served): one place of a search result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String uid;
    public LatLng location;
}
