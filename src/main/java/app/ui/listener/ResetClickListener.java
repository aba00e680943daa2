/*
 * Resets one of two offset sliders on the karaoke screen: mode 0 zeroes recordLatency, and any
 * other mode zeroes trackOffset. In both cases the field is cleared first, then the slider moves
 * to 0. The label is then redrawn from the field through formatSignedOffset, and flushRecording is
 * called.
 */
package app.ui.listener;

import android.view.View;
import android.widget.TextView;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider;

public final class ResetClickListener implements View.OnClickListener {

    public final int mode;

    public final KaraokeActivity activity;

    /**
     * The slider and label passed in must be the pair that belongs to the offset chosen by mode,
     * since onClick resets whichever pair it was given.
     */
    public final CenterSlider slider;

    public final TextView label;

    public ResetClickListener(KaraokeActivity karaokeActivity, CenterSlider centerSlider, TextView textView, int i) {
        this.mode = i;
        this.activity = karaokeActivity;
        this.slider = centerSlider;
        this.label = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                KaraokeActivity karaokeActivity = this.activity;
                // The field is zeroed before the label is formatted, so the label shows the new
                // zero and not the old offset.
                karaokeActivity.recordLatency = 0;
                this.slider.setValue(0.0f);
                this.label.setText(KaraokeActivity.formatSignedOffset(karaokeActivity.recordLatency));
                karaokeActivity.flushRecording();
                return;
            default:
                KaraokeActivity karaokeActivity2 = this.activity;
                karaokeActivity2.trackOffset = 0;
                this.slider.setValue(0.0f);
                this.label.setText(KaraokeActivity.formatSignedOffset(karaokeActivity2.trackOffset));
                karaokeActivity2.flushRecording();
                return;
        }
    }
}
