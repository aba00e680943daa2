/*
 * Parcelable clip of a join with a path, optional name, fade-in and fade-out times, start and
 * duration. The name falls back to the file name of the path.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class JoinItem implements Parcelable {

    /**
     * Rebuilds items through the Parcel constructor.
     */
    public static final Creator<JoinItem> CREATOR = new Creator<JoinItem>() {
        @Override
        public JoinItem createFromParcel(Parcel in) {
            return new JoinItem(in);
        }

        @Override
        public JoinItem[] newArray(int size) {
            return new JoinItem[size];
        }
    };
    private String name;
    private String path;
    private long fadeInTime;
    private long fadeOutTime;
    private long start;
    private long duration;

    public JoinItem(String path) {
        this.path = path;
    }

    /**
     * Reads name, path, fadeInTime, fadeOutTime, start, duration in exactly the order
     * writeToParcel writes them; changing one order without the other shifts every value.
     */
    public JoinItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        fadeInTime = in.readLong();
        fadeOutTime = in.readLong();
        start = in.readLong();
        duration = in.readLong();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public long getFadeInTime() {
        return fadeInTime;
    }

    public long getFadeOutTime() {
        return fadeOutTime;
    }

    public String getName() {
        // Cached after the first call; with both name and path null, new File throws a
        // NullPointerException.
        if (name == null) {
            name = new File(path).getName();
        }
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getStart() {
        return start;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFadeInTime(long fadeInTime) {
        this.fadeInTime = fadeInTime;
    }

    public void setFadeOutTime(long fadeOutTime) {
        this.fadeOutTime = fadeOutTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(long start) {
        this.start = start;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(fadeInTime);
        dest.writeLong(fadeOutTime);
        dest.writeLong(start);
        dest.writeLong(duration);
    }
}
