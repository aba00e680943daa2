package media.player;

/** Marks a listener of a video view's playback progress. */
public interface ProgressListener {
}
