/*
 * When hourPicker changes to value minutes, limits minutePicker to the seconds left in durationMs,
 * capped at 59 and floored at 0: with durationMs 150000, value 2 leaves 30 and value 1 caps at 59.
 */
package app.dialogs;

import android.widget.NumberPicker;

public final class TimePickerValueListener implements NumberPicker.OnValueChangeListener {

    public final TimePickerDialog owner;

    public TimePickerValueListener(TimePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int old, int value) {
        TimePickerDialog timePickerDialog = this.owner;
        int second = (int) ((timePickerDialog.durationMs - (value * 60000L)) / 1000);
        timePickerDialog.minutePicker.setMaxValue(second <= 59 ? Math.max(second, 0) : 59);
    }
}
