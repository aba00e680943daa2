/*
 * Describes one library tab and is parcelled as id, title and sort. name is never written; the
 * constructor copies it from title, so it equals title after a round trip.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A tab of the music library ("download" is the local one); title and name are the same text. */
public class MusicCategory implements Parcelable {
    public final String id;
    public final String title;
    public final String name;
    public final int sort;

    public MusicCategory(String id, String title, int sort) {
        this.id = id;
        this.title = title;
        this.name = title;
        this.sort = sort;
    }

    protected MusicCategory(Parcel in) {
        // Delegates to the main constructor, so the reads must stay in writeToParcel's order of
        // id, title and sort.
        this(in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<MusicCategory> CREATOR = new Creator<MusicCategory>() {
        @Override
        public MusicCategory createFromParcel(Parcel in) {
            return new MusicCategory(in);
        }

        @Override
        public MusicCategory[] newArray(int size) {
            return new MusicCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(sort);
    }
}
