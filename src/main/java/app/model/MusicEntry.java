package app.model;

import android.os.Parcelable;

/** Something the music preview can play: a library song or a finished download. */
public interface MusicEntry extends Parcelable {
    String getTitle();

    /** A local file path, or the song's URL while it is not downloaded. */
    String getPath();

    /** Milliseconds. */
    int getDuration();
}
