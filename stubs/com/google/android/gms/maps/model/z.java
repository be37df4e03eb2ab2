package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the maps library's visible region: its four corners. */
public final class z implements Parcelable {
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public z(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }

    public static final Creator<z> CREATOR = new Creator<z>() {
        @Override
        public z createFromParcel(Parcel in) {
            return new z(LatLng.CREATOR.createFromParcel(in), LatLng.CREATOR.createFromParcel(in),
                    LatLng.CREATOR.createFromParcel(in), LatLng.CREATOR.createFromParcel(in));
        }

        @Override
        public z[] newArray(int size) {
            return new z[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        nearLeft.writeToParcel(out, flags);
        nearRight.writeToParcel(out, flags);
        farLeft.writeToParcel(out, flags);
        farRight.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "z{nearLeft=" + nearLeft + ", nearRight=" + nearRight + ", farLeft=" + farLeft
                + ", farRight=" + farRight + "}";
    }
}
