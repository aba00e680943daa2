/*
 * A library song that can be passed between components as a MusicEntry. getTitle and getPath
 * return name and url, and the Parcel constructor rebuilds the object from the five fields that
 * writeToParcel writes, in the same order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A song of the online music library. */
public class MusicItem implements MusicEntry {
    public int id;
    public String name;
    public String url;
    // milliseconds
    public int duration;
    // bytes
    public long size;

    public MusicItem() {
    }

    public MusicItem(int id, String name, String url, int duration, long size) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.duration = duration;
        this.size = size;
    }

    /**
     * This reads id, name, url, duration and size in exactly the order writeToParcel writes them.
     * Changing the order on one side only shifts every later field.
     */
    protected MusicItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        duration = in.readInt();
        size = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a MusicItem from a Parcel.
     */
    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getPath() {
        return url;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * size goes in as a long, so the reader must use readLong for it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(duration);
        dest.writeLong(size);
    }

    @Override
    public String toString() {
        return "MusicItem{id=" + id + ", name=" + name + "}";
    }
}
