package c.c.a.a.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the maps library's object wrapper: a binder that carries an object of this
 * process, such as a screen point, through a binder call.
 */
public interface b_2 extends IInterface {
    class a_2 extends Binder implements b_2 {
        private static final String DESCRIPTOR = "c.c.a.a.c.b_2";
        public final Object value;

        public a_2(Object value) {
            this.value = value;
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The wrapper behind binder, or null when it is none of this process's. */
        public static b_2 a(IBinder binder) {
            return binder == null ? null : (b_2) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
