package util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helper of the custom tabs binder proxy: a nullable Parcelable is written as a presence
 * flag (0 or 1) followed by the object itself.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void writeTypedObject(Parcel parcel, Parcelable value, int flags) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, flags);
    }
}
