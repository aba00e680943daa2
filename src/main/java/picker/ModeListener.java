package picker;

/** Marks a listener of TrimTimePicker's time label taps. */
public interface ModeListener {
}
