/*
 * A label of the music library that can be parceled. title is always copied from name, so only
 * iconUrl, name and id are written.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A label (album-like group) of the music library; title and name are the same text; id -1 = all. */
public class MusicLabel implements Parcelable {
    public final String iconUrl;
    public final String name;
    public final String title;
    public final int id;

    public MusicLabel(String iconUrl, String name, int id) {
        this.iconUrl = iconUrl;
        this.name = name;
        this.title = name;
        this.id = id;
    }

    protected MusicLabel(Parcel in) {
        // Java evaluates the arguments left to right, so iconUrl, name and id are read in the
        // order writeToParcel wrote them. title is then set from name.
        this(in.readString(), in.readString(), in.readInt());
    }

    public static final Creator<MusicLabel> CREATOR = new Creator<MusicLabel>() {
        @Override
        public MusicLabel createFromParcel(Parcel in) {
            return new MusicLabel(in);
        }

        @Override
        public MusicLabel[] newArray(int size) {
            return new MusicLabel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing title here as well would make the reader take it for the int id that follows name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iconUrl);
        dest.writeString(name);
        dest.writeInt(id);
    }
}
