/*
 * Shows a bottom sheet with three NumberPickers set to a position in milliseconds, their ranges
 * limited by a duration. The sheet and pickers are built on the first showTimePicker call and
 * reused afterwards; each call stores positionMs and durationMs, recomputes the maximum values and
 * sets the pickers from currentMs. TimePickerValueListener later reads durationMs to narrow
 * minutePicker when hourPicker changes.
 */
package app.dialogs;

import android.view.View;
import android.widget.NumberPicker;

import app.callbacks.DismissListener;
import helper.ActivityHelper;
import app.listeners.CallbackDispatcher;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseEditActivity;

public final class TimePickerDialog extends ActivityHelper {

    public TimeChangeListener listener;
    public BottomSheetBase dialog;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public NumberPicker secondPicker;
    /**
     * durationMs stays -1 until the first showTimePicker call.
     */
    public long durationMs = -1, positionMs = 0;

    public TimePickerDialog() {
    }

    @Override
    public final String getDialogTitle() {
        return "TimePickerDialog";
    }

    public final BottomSheetBase showTimePicker(BaseEditActivity activity, long currentMs, long positionMs, long durationMs) {
        if (dialog == null) {
            dialog = new BottomSheetBase(activity);
            View view = dialog.inflateContent(R.layout.layout_time_picker);

            dialog.callback = new CallbackDispatcher(this, 29);
            dialog.setOnDismissListener(new DismissListener(this, 9));
            dialog.setOnShowListener(new DialogShowListener(this, 3));

            hourPicker = view.findViewById(R.id.hour_picker);
            minutePicker = view.findViewById(R.id.minute_picker);
            secondPicker = view.findViewById(R.id.second_picker);

            hourPicker.setOnValueChangedListener(new TimePickerValueListener(this));
        }
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        // hourPicker counts whole minutes of the duration; only when that is 0 does minutePicker
        // get the whole seconds as its limit, and only when that is also 0 does secondPicker get
        // the tenths: 150000 ms gives 2, 59, 9; 45300 ms gives 0, 45, 9; 700 ms gives 0, 0, 7.
        int durationMinutes = (int) (durationMs / 60000);
        hourPicker.setMaxValue(Math.max(durationMinutes, 0));
        if (durationMinutes == 0) {
            int durationSeconds = (int) (durationMs / 1000);
            minutePicker.setMaxValue(Math.max(durationSeconds, 0));
            if (durationSeconds == 0) {
                int durationTenths = (int) (durationMs / 100);
                secondPicker.setMaxValue(Math.max(durationTenths, 0));
            } else {
                secondPicker.setMaxValue(9);
            }
        } else {
            minutePicker.setMaxValue(59);
            secondPicker.setMaxValue(9);
        }

        // Initialize pickers with the current position
        int hour = (int) (currentMs / 60000);
        // currentMs is split into minutes, seconds within the minute and tenths: 83450 ms gives 1,
        // 23 and 4.
        int minute = (int) (currentMs % 60000 / 1000);
        int second = (int) (currentMs % 1000 / 100);

        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
        secondPicker.setValue(second);
        return dialog;
    }
}
