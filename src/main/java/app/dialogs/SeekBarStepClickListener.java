/*
 * Steps a TextSeekBar's progress by one on click, never going below 0 or above the bar's maximum.
 * Kinds 0 and 2 step up and kind 1 or any other value steps down; the fade sheet uses 1 and 0 and
 * the volume sheet 3 and 2 for their previous and next buttons.
 */
package app.dialogs;

import android.view.View;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

public final class SeekBarStepClickListener implements View.OnClickListener {

    public final int kind;
    public final TextSeekBar bar;

    public SeekBarStepClickListener(TextSeekBar bar, int kind) {
        this.kind = kind;
        this.bar = bar;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                TextSeekBar seekBar = this.bar;
                // At the maximum the click does nothing: progress 100 of max 100 stays 100.
                if (seekBar.getProgress() < seekBar.getMax()) {
                    seekBar.setProgress(seekBar.getProgress() + 1);
                    return;
                }
                return;
            case 1:
                TextSeekBar seekBar1 = this.bar;
                if (seekBar1.getProgress() > 0) {
                    seekBar1.setProgress(seekBar1.getProgress() - 1);
                    return;
                }
                return;
            case 2:
                TextSeekBar seekBar2 = this.bar;
                if (seekBar2.getProgress() < seekBar2.getMax()) {
                    seekBar2.setProgress(seekBar2.getProgress() + 1);
                    return;
                }
                return;
            default:
                TextSeekBar seekBar3 = this.bar;
                if (seekBar3.getProgress() > 0) {
                    seekBar3.setProgress(seekBar3.getProgress() - 1);
                }
        }
    }
}
