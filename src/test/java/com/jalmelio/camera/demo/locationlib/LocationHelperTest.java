/*
 * Tests how LocationHelper obtains, stores and hands out a position, with Robolectric's shadowed
 * location service acting as the device. devicePosition sets where the device is, and located()
 * grants the permission, sets a position, starts a run and waits for the app-wide location. The
 * first test runs start without permission, then with it, and shows that a run keeps only its
 * first fix. The second test feeds failure results straight into a LocationReceiver and checks
 * that nothing is stored.
 */
package com.jalmelio.camera.demo.locationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.jalmelio.video.DemoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class LocationHelperTest {

    /** The host's part: the position Android's location service holds. */
    public static void devicePosition(double latitude, double longitude) {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the shadowed location service, which is where a run
        // reads its position from.
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** At Zhongguancun, with the location the app keeps from its start's callback. */
    public static void located() {
        // The permission must be granted before start; the first test shows a run without it
        // failing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        devicePosition(39.9791, 116.3176);
        LocationHelper.start();
        assertTrue(AppTestRunner.await(() -> DemoApplication.location != null));
    }

    @Test
    public void withoutPermissionARunFailsThenTheFirstFixIsKeptAndHandedToTheStartsCallback() {
        LocationHelper.start();
        AppTestRunner.await(() -> true);
        // Without permission the run only shows a toast and stores nothing, so getLocationJson
        // falls back to "{}".
        assertEquals("获取位置信息失败，请检查定位权限", ShadowToast.getTextOfLatestToast());
        assertNull(LocationHelper.getLastLocation());
        assertEquals("{}", LocationHelper.getLocationJson());

        located();
        MxLocationPOJO fix = LocationHelper.getLastLocation();
        // The helper and DemoApplication hold the very same object.
        assertSame(fix, DemoApplication.location);
        assertEquals("在海淀实验小学附近", fix.name);
        assertEquals("海淀区中关村南大街12号", fix.addr);
        // In the JSON, "addr" carries the fix's name field rather than its addr field, cityCode
        // holds the string "null", and lat and lng are the device position.
        assertEquals("{\"addr\":\"在海淀实验小学附近\",\"cityCode\":\"null\",\"lat\":39.9791,\"lng\":116.3176}",
                LocationHelper.getLocationJson());

        // One fix a run: a later position waits for the next start.
        devicePosition(31.2304, 121.4737);
        AppTestRunner.await(() -> true);
        // A new device position alone does not replace the stored fix, because the run has already
        // taken its one fix.
        assertSame(fix, LocationHelper.getLastLocation());
        LocationHelper.start();
        // A fresh start picks up the newer position, which shows up as a different object.
        assertTrue(AppTestRunner.await(() -> LocationHelper.getLastLocation() != fix));
        assertEquals("在人民广场附近", LocationHelper.getLastLocation().name);
    }

    @Test
    public void aNetworkOrCriteriaFailureIsAnErrorAndStoresNoFix() {
        for (int type : new int[]{BDLocation.TypeNetWorkException, BDLocation.TypeCriteriaException}) {
            // Each failure type is wrapped with a null second argument and delivered to a receiver
            // built on LocationManager.receiver, bypassing start entirely.
            new LocationReceiver(LocationManager.receiver).onReceiveLocation(new BDLocation(type, null));
        }
        assertNull(LocationHelper.getLastLocation());
        assertNull(DemoApplication.location);
    }
}
