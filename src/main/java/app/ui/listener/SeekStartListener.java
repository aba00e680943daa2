/*
 * Brackets a drag on the seek slider: touching down sets the activity's isSelectionActive flag so
 * PreviewListener.onProgress stops moving the slider, and releasing clears it and seeks by the
 * slider's final value.
 */
package app.ui.listener;

import com.google.android.material.slider.Slider;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;

public final class SeekStartListener implements Slider.OnSliderTouchListener {
    public final SpleeterPreviewActivity activity;

    public SeekStartListener(final SpleeterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(final Slider o) {
        final Slider slider = (Slider) o;
        this.activity.isSelectionActive = true;
    }

    @Override
    public void onStopTrackingTouch(final Slider o) {
        final Slider slider = (Slider) o;
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        spleeterPreviewActivity.isSelectionActive = false;
        // The slider value goes to seekBy without any speed scaling.
        spleeterPreviewActivity.player.seekBy((long) slider.getValue());
    }
}
