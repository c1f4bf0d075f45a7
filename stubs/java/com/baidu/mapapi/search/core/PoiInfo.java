// Stand-in for the Baidu place search SDK's PoiInfo (not served): one place of a search result
// (its position comes with the detail search by uid).
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
    public String address;
    public String uid;
}
