/*
 * Parcelable subclass of StringPairEntry whose two constructors pass a Parcel, or an id and a
 * title, straight to the superclass; CREATOR is a ParcelCreator given 29.
 */
package app.sound.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import entry.StringPairEntry;

/**
 * Parcelable form of {@link StringPairEntry}.
 */
public final class SoundPresetParcel extends StringPairEntry {

    public static final Parcelable.Creator<SoundPresetParcel> CREATOR = new common.ParcelCreator(29);

    public SoundPresetParcel(Parcel parcel) {
        super(parcel);
    }

    public SoundPresetParcel(String id, String title) {
        super(id, title);
    }
}
