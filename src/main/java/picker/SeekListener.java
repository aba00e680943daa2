package picker;

/** Marks a listener of SuTimePicker's seeks. */
public interface SeekListener {
}
