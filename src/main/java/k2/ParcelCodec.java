package k2;

import android.os.Parcel;

/**
 * Booleans in a binder parcel, as AdIdProxy sends and reads them: an int, 1 for true and 0 for
 * false.
 */
final class ParcelCodec {
    private ParcelCodec() {
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
