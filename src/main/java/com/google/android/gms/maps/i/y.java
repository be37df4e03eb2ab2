package com.google.android.gms.maps.i;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

/** Binder proxy for the remote projection delegate. */
public final class y extends c.c.a.a.d.d.a_2 implements d_2 {
    y(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final LatLng d(c.c.a.a.c.b_2 wrapped) {
        Parcel data = this.T();
        c.c.a.a.d.d.k.a(data, wrapped);
        Parcel reply = this.a(1, data);
        LatLng latLng = c.c.a.a.d.d.k.a(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final com.google.android.gms.maps.model.z D() {
        Parcel reply = this.a(3, this.T());
        com.google.android.gms.maps.model.z result =
                c.c.a.a.d.d.k.a(reply, com.google.android.gms.maps.model.z.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final c.c.a.a.c.b_2 e(LatLng latLng) {
        Parcel data = this.T();
        c.c.a.a.d.d.k.a(data, latLng);
        Parcel reply = this.a(2, data);
        c.c.a.a.c.b_2 wrapper = c.c.a.a.c.b_2.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}
