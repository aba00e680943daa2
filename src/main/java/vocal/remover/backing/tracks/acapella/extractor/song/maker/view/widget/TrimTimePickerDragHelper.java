/*
 * Holds the two handles of a TrimTimePicker and turns a touch update into an action, like the
 * SuTimePicker helper, but hands the work to TrimAudioActivity through a TrimAudioListener. A tap
 * with no drag logs a usage event and opens the activity's fine-tune dialog for the active handle.
 * A drag reports both handle times to the listener's onRangeChanged, which owns the trimming
 * logic. The caller sets dragging and tapPending before calling updateDragging.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget;

import app.ui.listener.TrimAudioListener;

import picker.RangeHandle;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;

public final class TrimTimePickerDragHelper {
    public final TrimTimePicker picker;
    public final RangeHandle startThumb;
    public final RangeHandle endThumb;
    public boolean dragging;

    public float downX;
    public float lastX;
    public boolean tapPending;
    public boolean startThumbActive;
    public float minPos;
    public final float touchSlop;

    public int activePointer;
    /**
     * Clamps the start position up to paddingStart and the end position down to viewWidth -
     * paddingStart; with padding 16 on a 360 px view the handles start within 16..344. Both
     * handles sit at contentHeight, and the start handle begins selected.
     */
    public TrimTimePickerDragHelper(TrimTimePicker picker, float minPos, float maxPos) {
        this.picker = picker;
        if (minPos < picker.paddingStart) {
            minPos = picker.paddingStart;
        }
        if (maxPos > picker.viewWidth - picker.paddingStart) {
            maxPos = picker.viewWidth - picker.paddingStart;
        }
        startThumb = new RangeHandle(picker, true);
        endThumb = new RangeHandle(picker, false);
        startThumb.y = picker.contentHeight;
        endThumb.y = picker.contentHeight;
        startThumb.pos = minPos;
        endThumb.pos = maxPos;
        startThumb.selected = true;
        // The touch slop is a quarter of the handle size, so 40 px handles tolerate 10 px of
        // movement.
        this.touchSlop = picker.handleSize * 0.25f;
    }

    /**
     * When neither flag is set, the call only selects the item under pos and skips the invalidate
     * at the end.
     */
    public static void updateDragging(TrimTimePickerDragHelper drag, float pos) {
        if (!drag.dragging && !drag.tapPending) {
            drag.picker.selectItemAt(pos);
            return;
        }
        if (drag.tapPending && !drag.dragging) {
            drag.tapPending = false;
            if (drag.picker.timeClickListener != null) {
                float time = TrimTimePicker.xToTime(drag.picker, drag.startThumbActive ? drag.startThumb.pos : drag.endThumb.pos);
                // Both listener fields are cast to TrimAudioListener, so a picker wired with a
                // different listener type throws ClassCastException here.
                TrimAudioActivity activity = ((TrimAudioListener) drag.picker.timeClickListener).activity;
                activity.usageEvents.add("\u6ed1\u5757\u5f39\u7a97");
                // Passes the active pointer id, the handle time in seconds, the picker's total
                // duration and which handle was tapped.
                activity.showFineTuneDialog(drag.activePointer, time, drag.picker.totalDuration, drag.startThumbActive);
            }
        } else if (drag.picker.pickerTimeListener != null && (drag.startThumb.selected || drag.endThumb.selected)) {
            ((TrimAudioListener) drag.picker.pickerTimeListener).onRangeChanged(TrimTimePicker.xToTime(drag.picker, drag.startThumb.pos), TrimTimePicker.xToTime(drag.picker, drag.endThumb.pos), drag.startThumb.selected, pos != -1.0f);
        }
        drag.picker.invalidate();
    }
}
