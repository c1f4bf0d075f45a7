// Stand-in for the Baidu location SDK's LocationClient (not served). The location engine is not
// rebuilt: start() reports the position Android's LocationManager holds (the last known GPS or
// network fix, else the next update), on the main thread; without location permission it reports
// a failure.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub takes no LocationClientOption, so there is no scan interval, coordinate type or
 * address request as in the SDK. While no fix is known, updates are asked for once a second from
 * every enabled provider until stop().
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                try {
                    if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        throw new SecurityException("no location permission");
                    }
                    for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        Location last = lm.getLastKnownLocation(provider);
                        if (last != null) {
                            deliver(last);
                            return;
                        }
                    }
                    for (String provider : lm.getProviders(true)) {
                        lm.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    notifyListeners(new BDLocation(BDLocation.TypeServerError, null));
                }
            }
        });
    }

    public void stop() {
        started = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(updates);
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        notifyListeners(new BDLocation(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation, location));
    }

    private void notifyListeners(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
