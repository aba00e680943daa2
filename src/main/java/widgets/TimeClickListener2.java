package widgets;

/**
 * Told that the start or the end time label of a time picker was tapped.
 */
public interface TimeClickListener2 {
    void onTimeClick(boolean start);
}
