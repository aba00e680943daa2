package picker;

/** Marks a listener of TrimTimePicker's range pins. */
public interface RangeListener {
}
