package c.c.a.a.d.d;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the maps library's parcel helpers. */
public final class k {
    private k() {}

    /** Writes the interface's binder, or null. */
    public static void a(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /** Writes a typed object: a presence flag, then the object. */
    public static void a(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    /** Reads back what a(Parcel, Parcelable) wrote. */
    public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
