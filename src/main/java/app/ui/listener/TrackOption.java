/*
 * Holds a track's type and label, plus an enabled flag and a volume that start at true and 100 and
 * can be changed later.
 */
package app.ui.listener;

public final class TrackOption {
    public boolean enabled;
    public int volume;
    public final int type;
    public final String label;

    public TrackOption(final int type, final String label) {
        this.type = type;
        this.label = label;
        this.enabled = true;
        this.volume = 100;
    }

    public final int getType() {
        return this.type;
    }

    /** The label is the track's file path. */
    public final String getPath() {
        return this.label;
    }
}
