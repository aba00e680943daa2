/*
 * Parcelable media source with path, media id, duration and size, serving both the TrackInfo and
 * ICheckItem views; the duration is read from the file on demand and cached.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean;

import util.TimeFormat;

import app.chord.view.TrackInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class SourceItem implements TrackInfo, ICheckItem, Parcelable {

    public static final Creator<SourceItem> CREATOR = new Creator<SourceItem>() {
        @Override
        public SourceItem createFromParcel(Parcel in) {
            return new SourceItem(in);
        }

        @Override
        public SourceItem[] newArray(int size) {
            return new SourceItem[size];
        }
    };
    protected String path;
    protected String mediaId;
    protected long duration;
    protected long size;

    public SourceItem() {
    }

    /**
     * Reads path, mediaId, duration, size in the same order writeToParcel writes them.
     */
    public SourceItem(Parcel in) {
        path = in.readString();
        mediaId = in.readString();
        duration = in.readLong();
        size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getDefaultDuration() {
        return duration;
    }

    @Override
    public long getDuration() {
        // Zero means unknown: the value is read with TimeFormat.readDuration and cached, and if
        // that also gives 0 the next call reads again.
        if (duration == 0) {
            duration = TimeFormat.readDuration(path);
        }
        return this.duration;
    }

    @Override
    public String getMediaId() {
        // Falls back to the path when no media id was set.
        return mediaId == null ? path : mediaId;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setDefaultDuration(long duration) {
        setDuration(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclass fields such as MediaItem's name and lastModified are not written.
        dest.writeString(path);
        dest.writeString(mediaId);
        dest.writeLong(duration);
        dest.writeLong(size);
    }
}
