package picker;

/** Marks a listener of SuTimePicker's selected time range. */
public interface PickerTimeListener {
}
