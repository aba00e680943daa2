package picker;

/** Hears a time picker's selected range change; onTimeChanged hands over to onRangeChanged. */
public interface PickerTimeListener2 {
    void onRangeChanged(float start, float end, boolean fromUser, boolean released);

    default void onTimeChanged(float start, float end, boolean fromUser, boolean released) {
        onRangeChanged(start, end, fromUser, released);
    }
}
