package picker;

/** Marks what a SuTimePicker hands a tap on a time label to (see dialogs.TimeClickListener). */
public interface TimeClickListener {
}
