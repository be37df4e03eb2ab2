package com.google.android.gms.maps.internal;

import android.graphics.Point;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the maps service's remote projection delegate, which can't be had here: a Binder
 * that answers ProjectionDelegateProxy's codes with a plain projection, a linear map between a screen of width x height
 * pixels (y downwards) and a latitude/longitude box (north at the top).
 * Code 1: wrapped Point to LatLng; code 2: LatLng to wrapped Point; code 3: the visible region.
 */
public class ProjectionDelegateBinder extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IProjectionDelegate";
    private final int width, height;
    private final LatLng southWest, northEast;

    public ProjectionDelegateBinder(int width, int height, LatLng southWest, LatLng northEast) {
        this.width = width;
        this.height = height;
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /**
     * Maps projections are Web Mercator, so real latitudes are not evenly spaced down the screen
     * as they are here; toPoint also rounds to the nearest pixel.
     */
    private LatLng toLatLng(int x, int y) {
        return new LatLng(northEast.latitude - (northEast.latitude - southWest.latitude) * y / height,
                southWest.longitude + (northEast.longitude - southWest.longitude) * x / width);
    }

    private Point toPoint(LatLng latLng) {
        return new Point(
                (int) Math.round((latLng.longitude - southWest.longitude) * width / (northEast.longitude - southWest.longitude)),
                (int) Math.round((northEast.latitude - latLng.latitude) * height / (northEast.latitude - southWest.latitude)));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 3) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        if (code == 1) {
            Point point = ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            zzc.zza(reply, toLatLng(point.x, point.y));
        } else if (code == 2) {
            LatLng latLng = zzc.zza(data, LatLng.CREATOR);
            reply.writeNoException();
            zzc.zza(reply, ObjectWrapper.wrap(toPoint(latLng)));
        } else {
            reply.writeNoException();
            // Here the region is always this axis-aligned box, whereas the real one follows the
            // camera's tilt and bearing.
            zzc.zza(reply, new VisibleRegion(toLatLng(0, height), toLatLng(width, height), toLatLng(0, 0),
                    toLatLng(width, 0), new LatLngBounds(southWest, northEast)));
        }
        return true;
    }
}
