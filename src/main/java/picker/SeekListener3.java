package picker;

/** Marks a listener of TrimTimePicker's seeks. */
public interface SeekListener3 {
}
