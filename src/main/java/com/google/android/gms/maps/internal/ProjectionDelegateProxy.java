/*
 * Sends projection requests over a binder to the remote object named by the IProjectionDelegate
 * descriptor passed to the superclass. Each method fills the parcel from this.zza() with its
 * argument through zzc.zza and sends it with its own transaction code: 1 for screen point to
 * LatLng, 2 for LatLng to screen point, 3 for the visible region. It then reads the answer from
 * the reply parcel.
 */
package com.google.android.gms.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/** Binder proxy for the remote projection delegate. */
public final class ProjectionDelegateProxy extends zza implements IProjectionDelegate {
    ProjectionDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final LatLng fromScreenLocation(IObjectWrapper wrapped) throws RemoteException {
        Parcel data = this.zza();
        zzc.zza(data, wrapped);
        Parcel reply = this.zza(1, data);
        LatLng latLng = zzc.zza(reply, LatLng.CREATOR);
        // The reply is read completely before recycle(), because a recycled parcel goes back to
        // the pool and must not be read again.
        reply.recycle();
        return latLng;
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        Parcel reply = this.zza(3, this.zza());
        VisibleRegion result = zzc.zza(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel data = this.zza();
        zzc.zza(data, latLng);
        Parcel reply = this.zza(2, data);
        // This answer comes back as a strong binder that is wrapped as an IObjectWrapper, not as a
        // parcelable like the other two.
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}
