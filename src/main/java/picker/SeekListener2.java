package picker;

/** Hears a time picker's seek: position in milliseconds and whether the user is still dragging. */
public interface SeekListener2 {
    void onSeek(int positionMs, boolean seeking);
}
