/*
 * Parcelable range in milliseconds within a named file, kept as start and end, with the length
 * derived from them.
 */
package waveform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A kept part of a video on the jump-cut timeline: the file (name) and the range start..end in ms.
 */
public final class CutSegment implements Parcelable {
    public String name;
    public long start;
    public long end;

    public CutSegment() {
    }

    /**
     * Takes a length, not an end: start 1000 and duration 2500 store end 3500.
     */
    public CutSegment(String name, long start, long duration) {
        this.name = name;
        this.start = start;
        this.end = start + duration;
    }

    public long getDuration() {
        return end - start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel.
        dest.writeString(name);
        dest.writeLong(start);
        dest.writeLong(end);
    }

    public static final Creator<CutSegment> CREATOR = new Creator<CutSegment>() {
        @Override
        public CutSegment createFromParcel(Parcel in) {
            // Uses the empty constructor and fills the fields directly, so end is restored as
            // stored rather than rebuilt from a length.
            CutSegment segment = new CutSegment();
            segment.name = in.readString();
            segment.start = in.readLong();
            segment.end = in.readLong();
            return segment;
        }

        @Override
        public CutSegment[] newArray(int size) {
            return new CutSegment[size];
        }
    };

    @Override
    public String toString() {
        return "CutSegment{" + name + ", " + start + ".." + end + "}";
    }
}
