/*
 * Deferred setup of the trim sheet's time picker: applies the range limits, sets the current time
 * first to offset plus step and then to offset, and requests focus.
 */
package app.dialogs;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePicker;

public final class TimeRangeRunnable implements Runnable {

    public final AudioTrimDialog owner;
    public final int rangeMax, offset, step, rangeMin;

    public TimeRangeRunnable(AudioTrimDialog owner, int rangeMin, int rangeMax, int offset, int step) {
        this.owner = owner;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.offset = offset;
        this.step = step;
    }

    @Override
    public final void run() {
        AudioTrimDialog trackEditor = this.owner;
        trackEditor.timePicker.setLimitRang(this.rangeMin, this.rangeMax);
        SuTimePicker timePicker = trackEditor.timePicker;
        timePicker.setCurrentTime(-1, this.offset + this.step, false);
        trackEditor.timePicker.setCurrentTime(-1, this.offset, true);
        trackEditor.timePicker.requestFocus();
    }
}
