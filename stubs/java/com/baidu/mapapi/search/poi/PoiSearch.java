// Stand-in for the Baidu place search SDK's PoiSearch (not served), a small working replacement of
// the place-search server: a nearby search returns the held places (Places) within the radius
// whose name, address or category contains the keyword, nearest first, one page of pageCapacity
// at a time (pages numbered from 0); a detail search finds a place by uid (when unknown, an empty
// result without a location, as the SDK's failed search gives).
// Answers reach the listener on the main thread, as the SDK's do, and none after destroy().
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final double EARTH_RADIUS = 6371000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false, and answers nothing, when the option has no location.
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final LatLng center = option.location;
        List<Places.Place> found = new ArrayList<Places.Place>();
        for (Places.Place place : Places.ALL) {
            if (place.matches(option.keyword) && distance(center, place) <= option.radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<Places.Place>() {
            @Override
            public int compare(Places.Place a, Places.Place b) {
                return Double.compare(distance(center, a), distance(center, b));
            }
        });
        int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
        int from = Math.max(0, option.pageNum) * capacity;
        final List<PoiInfo> page = new ArrayList<PoiInfo>();
        for (int i = from; i < found.size() && i < from + capacity; i++) {
            page.add(toPoiInfo(found.get(i)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(new PoiResult(page));
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null || option.uid == null) {
            return false;
        }
        PoiDetailResult result = new PoiDetailResult();
        for (Places.Place place : Places.ALL) {
            if (place.uid.equals(option.uid)) {
                result.name = place.name;
                result.address = place.address;
                result.uid = place.uid;
                result.location = new LatLng(place.latitude, place.longitude);
                break;
            }
        }
        final PoiDetailResult answer = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiDetailResult(answer);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static PoiInfo toPoiInfo(Places.Place place) {
        PoiInfo info = new PoiInfo();
        info.name = place.name;
        info.address = place.address;
        info.uid = place.uid;
        return info;
    }

    /** Great-circle distance in metres. */
    static double distance(LatLng from, Places.Place to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
