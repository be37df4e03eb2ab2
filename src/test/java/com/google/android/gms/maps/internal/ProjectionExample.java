/*
 * Runs ProjectionDelegateProxy over a ProjectionDelegateBinder for a 1080x1920 screen and prints
 * three things: a screen point converted to a LatLng, that LatLng converted back to a point, and
 * the visible region.
 */
package com.google.android.gms.maps.internal;

import android.graphics.Point;

import com.google.android.gms.dynamic.ObjectWrapper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The projection proxy's example: ProjectionDelegateProxy over the projection delegate stand-in, for a 1080x1920
 * screen showing a box around Moscow. Run it with mvn -q test -Dtest=ProjectionExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectionExample {
    @Test
    public void example() throws Exception {
        ProjectionDelegateProxy projection = new ProjectionDelegateProxy(new ProjectionDelegateBinder(1080, 1920, new LatLng(55.55, 37.35), new LatLng(55.95, 37.85)));
        // The centre pixel is half of each dimension. Under the linear mapping that
        // ProjectionProxyTest traces, it lands at the middle of the box: latitude 55.95 − 0.5 ×
        // 0.4 = 55.75 and longitude 37.35 + 0.5 × 0.5 = 37.6.
        Point centre = new Point(540, 960);
        LatLng latLng = projection.fromScreenLocation(ObjectWrapper.wrap(centre));
        System.out.println("screen point " + centre + " -> " + latLng);
        // ObjectWrapper.unwrap turns the returned wrapper back into the Point to print.
        System.out.println(latLng + " -> screen point " + ObjectWrapper.unwrap(projection.toScreenLocation(latLng)));
        System.out.println("visible region: " + projection.getVisibleRegion());
    }
}
