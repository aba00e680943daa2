/*
 * Holds the two handles of an SuTimePicker and turns a touch update into an action: a tap with no
 * drag opens a time dialog for the active handle, and a drag writes the new range into the trim
 * dialog and seeks its player. The constructor places both handles inside the picker's side
 * margins, with the start handle selected. updateDrag is static and reads the dragging and
 * tapPending flags, which the caller sets from its touch handling before calling. When neither
 * flag is set, it only asks the picker to seek to the touched segment. Otherwise it always ends by
 * invalidating the picker.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import app.dialogs.AudioTrimDialog;
import app.dialogs.SelectedDurationUpdater;
import dialogs.TimeClickListener;
import app.dialogs.TimePickerDialog;

import picker.SegmentHandle;

public final class TimePickerDragHelper {
    public final SuTimePicker picker;
    public final SegmentHandle startThumb;
    public final SegmentHandle endThumb;
    public boolean dragging;

    public float downX;
    public float lastX;
    public boolean tapPending;
    public boolean startThumbActive;
    public float minPos;
    public final float touchSlop;

    public int activePointer;
    /** Smallest distance kept between the two thumbs, in pixels. */
    public float minGap;
    /**
     * Clamps minPos up to picker.startX and maxPos down to viewWidth - startX, so both handles
     * start inside a margin of startX at each end; for example, startX 20 on a 400 px view limits
     * them to 20..380. The picker's startX, viewWidth, bottomY and strokeWidth must already be set
     * when this runs.
     */
    public TimePickerDragHelper(SuTimePicker picker, float minPos, float maxPos) {
        this.picker = picker;
        if (minPos < picker.startX) {
            minPos = picker.startX;
        }
        if (maxPos > picker.viewWidth - picker.startX) {
            maxPos = picker.viewWidth - picker.startX;
        }
        startThumb = new SegmentHandle(picker);
        endThumb = new SegmentHandle(picker);
        startThumb.y = picker.bottomY;
        endThumb.y = picker.bottomY;
        startThumb.position = minPos;
        endThumb.position = maxPos;
        startThumb.selected = true;
        // Both tolerances come from the stroke width; a stroke of 8 px gives a touch slop of 2 px
        // and a minimum gap of 8 px.
        this.touchSlop = picker.strokeWidth * 0.25f;
        this.minGap = picker.strokeWidth;
    }

    /**
     * A pos of -1 marks an update that did not come from a touch, and in the drag branch only
     * touch updates change the trim offsets.
     */
    public static void updateDrag(TimePickerDragHelper drag, float pos) {
        if (!drag.dragging && !drag.tapPending) {
            drag.picker.seekToTouchedSegment(pos);
            return;
        }
        if (drag.tapPending && !drag.dragging) {
            drag.tapPending = false;
            if (drag.picker.timeClickListener != null) {
                float time = SuTimePicker.pixelToTime(drag.picker, drag.startThumbActive ? drag.startThumb.position : drag.endThumb.position);
                TimeClickListener handler = (TimeClickListener) drag.picker.timeClickListener;
                TimePickerDialog dialog = new TimePickerDialog();
                // Copies the picker and the start flag into locals, so the dialog callback applies
                // its time to the handle that was active at the tap, even if startThumbActive
                // changes before the user confirms.
                final SuTimePicker picker = drag.picker; final boolean start = drag.startThumbActive;
                dialog.listener = ms -> picker.setCurrentTime(picker.getSelectedIndex(), ms, start);
                // The handle time is in seconds and the dialog takes milliseconds, so 12.5 s is
                // passed as 12500, bounded by the listener's minTime and maxTime.
                dialog.showTimePicker(handler.host, (long) (time * 1000.0f), handler.minTime, handler.maxTime).show();
            }
        } else if (drag.picker.pickerTimeListener != null && (drag.startThumb.selected || drag.endThumb.selected)) {
            float startTime = SuTimePicker.pixelToTime(drag.picker, drag.startThumb.position);
            float endTime = SuTimePicker.pixelToTime(drag.picker, drag.endThumb.position);
            boolean startSelected = drag.startThumb.selected;
            boolean fromTouch = pos != -1.0f;
            // Both listeners are cast to fixed types, so a picker wired with any other listener
            // type fails here with a ClassCastException.
            AudioTrimDialog trimDialog = ((SelectedDurationUpdater) drag.picker.pickerTimeListener).owner;
            if (fromTouch) {
                // Offsets are truncated to whole milliseconds: 1.2345 s is stored as 1234.
                int startMs = trimDialog.startOffset = (int) (startTime * 1000.0f);
                trimDialog.endOffset = (int) (endTime * 1000.0f);
                // when the end thumb moved, play from 3 seconds before the end
                int seekMs = !startSelected ? (int) ((endTime - 3.0f) * 1000.0f) : startMs;
                // Clamps to the trim start when the selection is under 3 s. Example: a start of 1 s
                // and an end of 2 s gives -1000, which becomes 1000.
                trimDialog.player.seekTo(Math.max(startMs, seekMs));
            }
        }
        drag.picker.invalidate();
    }
}
