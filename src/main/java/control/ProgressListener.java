package control;

/** Marks a listener of a RoundTouchView's left/right touch changes. */
public interface ProgressListener {
}
