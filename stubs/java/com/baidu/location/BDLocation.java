// Stand-in for the Baidu location SDK's BDLocation (not served): a position as the device reports
// it. The address and the description name the nearest place the place-search replacement holds
// (within 500 m); city and place-list fields stay empty.
package com.baidu.location;

import android.location.Location;

import com.baidu.mapapi.search.poi.Places;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    /**
     * These codes are 1 to 6 in this stub, while the Baidu SDK uses other values (61 for GPS, 161
     * for network), so callers must compare with the constants, never with numbers.
     */
    public static final int TypeGpsLocation = 1;
    public static final int TypeNetWorkLocation = 2;
    public static final int TypeOffLineLocation = 3;
    public static final int TypeServerError = 4;
    public static final int TypeNetWorkException = 5;
    public static final int TypeCriteriaException = 6;

    private final int locType;
    private final Location location;

    public BDLocation(int locType, Location location) {
        this.locType = locType;
        this.location = location;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
                return "gps";
            case TypeNetWorkLocation:
                return "network";
            case TypeServerError:
                return "no location permission";
            default:
                return "no location";
        }
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(location != null ? location.getTime() : System.currentTimeMillis()));
    }

    /**
     * This returns the Android fix in WGS84 as is. The SDK reports coordinates in the system its
     * options choose (GCJ-02 or BD-09), so positions can differ by hundreds of metres.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public float getRadius() {
        return location != null ? location.getAccuracy() : 0;
    }

    public boolean hasAltitude() {
        return location != null && location.hasAltitude();
    }

    public double getAltitude() {
        return location != null ? location.getAltitude() : 0;
    }

    public float getSpeed() {
        return location != null ? location.getSpeed() : 0;
    }

    public float getDirection() {
        return location != null ? location.getBearing() : 0;
    }

    public int getSatelliteNumber() {
        return location != null && location.getExtras() != null ? location.getExtras().getInt("satellites") : 0;
    }

    public int getGpsAccuracyStatus() {
        return 0;
    }

    public int getUserIndoorState() {
        return 0;
    }

    public int getOperators() {
        return 0;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        Places.Place place = place();
        return place == null ? null : place.address;
    }

    public String getLocationDescribe() {
        Places.Place place = place();
        return place == null ? null : "在" + place.name + "附近";
    }

    private Places.Place place() {
        return location == null ? null : Places.nearest(location.getLatitude(), location.getLongitude(), 500);
    }

    public List<Poi> getPoiList() {
        return null;
    }
}
