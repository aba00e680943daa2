/*
 * Holds one song download record and passes it between components as a Parcel. The Parcel
 * constructor reads nine values in exactly the order writeToParcel writes them, so a field added
 * to one must go at the same position in the other. The eight-argument constructor rebuilds a
 * stored record but leaves url null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download of a library song, as the download manager queues it and its database stores it
 * (table "dtt"). state: 0 none, 1 waiting, 2 downloading, 4 done. path is the downloaded file.
 */
public class DownloadTask implements MusicEntry {
    public int id;
    public String name;
    public String url;
    public String path;
    public int currentSize;
    public int totalSize;
    // milliseconds
    public int duration;
    public int state;
    public int freeState;

    public DownloadTask() {
    }

    public DownloadTask(int id, int currentSize, String name, int totalSize, int duration, String path, int state, int freeState) {
        this.id = id;
        this.currentSize = currentSize;
        this.name = name;
        this.totalSize = totalSize;
        this.duration = duration;
        this.path = path;
        this.state = state;
        this.freeState = freeState;
    }

    /** A waiting download of a library song. */
    public DownloadTask(MusicItem item) {
        this.id = item.id;
        this.name = item.name;
        this.url = item.url;
        this.duration = item.duration;
        // Clamped rather than cast directly, so a size above 2147483647 bytes is stored as
        // 2147483647 instead of wrapping to a negative number.
        this.totalSize = (int) Math.min(Integer.MAX_VALUE, item.size);
        this.state = 1;
    }

    /**
     * The reading order must match writeToParcel field for field; a mismatch shifts every later
     * value, for example putting url into name.
     */
    protected DownloadTask(Parcel in) {
        id = in.readInt();
        name = in.readString();
        url = in.readString();
        path = in.readString();
        currentSize = in.readInt();
        totalSize = in.readInt();
        duration = in.readInt();
        state = in.readInt();
        freeState = in.readInt();
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getPath() {
        // While path is still null, such as for a record made from a MusicItem, the remote url is
        // returned, so callers always get a location to open.
        return path != null ? path : url;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeInt(currentSize);
        dest.writeInt(totalSize);
        dest.writeInt(duration);
        dest.writeInt(state);
        dest.writeInt(freeState);
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + id + ", name=" + name + ", state=" + state + "}";
    }
}
