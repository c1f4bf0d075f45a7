// Stand-in for the Baidu place search SDK's PoiIndoorResult (not served). The stand-in holds no
// indoor places, so no search produces one; the type exists for the listener's signature.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
