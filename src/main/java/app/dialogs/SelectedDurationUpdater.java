/*
 * On confirm of the trim sheet, turns the picker's start and end times into a start and a length
 * scaled by 1000 and sets them on the selected item's mix seek group.
 */
package app.dialogs;

import picker.PickerTimeListener;
import picker.SeekListener;

public final class SelectedDurationUpdater implements SeekListener, PickerTimeListener, VolumeCallback {

    public final AudioTrimDialog owner;

    public SelectedDurationUpdater(AudioTrimDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirmed() {
        AudioTrimDialog trackEditor = this.owner;
        if (trackEditor.selectedItem != null) {
            // The casts truncate: start 1.25 and end 3.5 give start 1250 and length 2250; nothing
            // happens when no item is selected.
            int start = (int) (trackEditor.timePicker.getStartTime() * 1000.0f);
            int length = (int) ((trackEditor.timePicker.getEndTime() - trackEditor.timePicker.getStartTime()) * 1000.0f);
            trackEditor.selectedItem.activity.mixSeekGroup.setSelectedItemDuration(start, length);
        }
    }
}
