// Stand-in for the Baidu place search SDK's PoiDetailResult (not served): the place found by uid.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiDetailResult {
    public String name;
    public String address;
    public String uid;
    public LatLng location;
}
