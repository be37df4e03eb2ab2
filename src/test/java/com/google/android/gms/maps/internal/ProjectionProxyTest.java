/*
 * Checks all three proxy calls against a ProjectionDelegateBinder for a 1000x500 screen that spans
 * latitudes 50 to 60 and longitudes 30 to 40.
 */
package com.google.android.gms.maps.internal;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import com.google.android.gms.dynamic.ObjectWrapper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProjectionProxyTest {
    @Test
    public void turnsPointsAndLatLngsIntoEachOtherAndFetchesTheVisibleRegion() throws Exception {
        ProjectionDelegateProxy projection = new ProjectionDelegateProxy(new ProjectionDelegateBinder(1000, 500, new LatLng(50, 30), new LatLng(60, 40)));

        // Point (500, 250) is half of each dimension, so it maps to latitude 55 and longitude 35.
        LatLng middle = projection.fromScreenLocation(ObjectWrapper.wrap(new Point(500, 250)));
        assertEquals(55, middle.latitude, 1e-9);
        assertEquals(35, middle.longitude, 1e-9);
        // Latitude 58 is 2 of 10 degrees below the top edge at 60, so y = 0.2 × 500 = 100.
        // Longitude 32.5 is 2.5 of 10 degrees past 30, so x = 0.25 × 1000 = 250. This shows that y
        // counts down from the north.
        assertEquals(new Point(250, 100), ObjectWrapper.unwrap(projection.toScreenLocation(new LatLng(58, 32.5))));

        // The near corners carry the south latitude 50 and the far corners the north latitude 60.
        VisibleRegion region = projection.getVisibleRegion();
        assertEquals(new LatLng(50, 30), region.nearLeft);
        assertEquals(new LatLng(50, 40), region.nearRight);
        assertEquals(new LatLng(60, 30), region.farLeft);
        assertEquals(new LatLng(60, 40), region.farRight);
    }
}
