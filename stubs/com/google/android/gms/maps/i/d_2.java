package com.google.android.gms.maps.i;

import android.os.IInterface;

import c.c.a.a.c.b_2;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.z;

/** Stand-in for the maps service's projection delegate interface, with the calls y makes. */
public interface d_2 extends IInterface {
    /** The LatLng at a wrapped screen point. */
    LatLng d(b_2 wrappedPoint);

    /** The visible region. */
    z D();

    /** The wrapped screen point of a LatLng. */
    b_2 e(LatLng latLng);
}
