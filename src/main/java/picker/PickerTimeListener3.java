package picker;

/** Marks a listener of TrimTimePicker's selected time range. */
public interface PickerTimeListener3 {
}
