package app.chord.view;

/**
 * A track with a path and a default duration.
 */
public interface TrackInfo {

    /**
     * Returns the path of the track.
     */
    String getPath();

    /**
     * Returns the default duration of the track.
     */
    long getDefaultDuration();

    /**
     * Updates the default duration of the track.
     */
    void setDefaultDuration(long duration);
}
