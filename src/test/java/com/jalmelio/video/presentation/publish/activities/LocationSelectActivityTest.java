/*
 * Checks the results LocationSelectActivity gives from its list. The first row hides the place,
 * the second picks the current place by name, and a nearby row returns its full details after a
 * lookup. A further case breaks that lookup by changing the row's uid, and the page must fall back
 * to the name-only result. Each case opens a fresh page, because choosing a row finishes the
 * activity.
 */
package com.jalmelio.video.presentation.publish.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.jalmelio.camera.demo.locationlib.LocationHelperTest;
import com.jalmelio.camera.demo.locationlib.MxPoiInfoPOJO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import aimoxiu.theme.zg.AppTestRunner;
import aimoxiu.theme.zg.R;

@RunWith(AppTestRunner.class)
public class LocationSelectActivityTest {

    @Test
    public void hidingThePlaceOrPickingTheCurrentOrANearbyOneGivesItsResult() {
        LocationHelperTest.located();

        LocationSelectActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.list_location);
        assertEquals("不显示位置", row(list, 0).name);
        assertEquals("在海淀实验小学附近", row(list, 1).name);
        assertEquals("海淀实验小学", row(list, 2).name);
        list.performItemClick(null, 0, 0);
        // Row 0 finishes at once with result code 102, without any wait.
        assertEquals(102, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        page = open();
        list = (ListView) page.findViewById(R.id.list_location);
        list.performItemClick(null, 1, 1);
        assertEquals(103, shadowOf(page).getResultCode());
        assertEquals("在海淀实验小学附近", shadowOf(page).getResultIntent().getStringExtra("location"));

        page = open();
        list = (ListView) page.findViewById(R.id.list_location);
        MxPoiInfoPOJO nearby = row(list, 3);
        list.performItemClick(null, 3, 3);
        LocationSelectActivity picked = page;
        // A nearby pick finishes only after a background step, so the finish is awaited.
        assertTrue(AppTestRunner.await(picked::isFinishing));
        assertEquals(104, shadowOf(page).getResultCode());
        MxPoiInfoPOJO place = shadowOf(page).getResultIntent().getParcelableExtra("locationPoi");
        assertEquals(nearby.uid, place.uid);
        assertEquals(nearby.name, place.name);
        assertEquals(nearby.address, place.address);
        // Coordinates are checked only against lower bounds, not exact values.
        assertTrue(place.latitude > 39.9 && place.longitude > 116.2);
        // A nearby pick returns the place object and leaves the plain location string unset.
        assertNull(shadowOf(page).getResultIntent().getStringExtra("location"));

        // a place the search no longer knows gives its name alone
        page = open();
        list = (ListView) page.findViewById(R.id.list_location);
        // The uid is changed on the adapter's own item, so the click looks up a place the search
        // does not know.
        row(list, 3).uid = "gone";
        list.performItemClick(null, 3, 3);
        LocationSelectActivity failed = page;
        assertTrue(AppTestRunner.await(failed::isFinishing));
        assertEquals(103, shadowOf(page).getResultCode());
        assertEquals(nearby.name, shadowOf(page).getResultIntent().getStringExtra("location"));
    }

    /** Opened with the places near the last location listed. */
    private static LocationSelectActivity open() {
        LocationSelectActivity page = Robolectric.buildActivity(LocationSelectActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list_location);
        // The page is only returned once all seven rows are present.
        assertTrue(AppTestRunner.await(() -> list.getAdapter().getCount() == 7));
        return page;
    }

    private static MxPoiInfoPOJO row(ListView list, int i) {
        return (MxPoiInfoPOJO) list.getAdapter().getItem(i);
    }
}
