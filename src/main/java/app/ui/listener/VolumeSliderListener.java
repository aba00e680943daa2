/*
 * When a drag on volumeSlider ends, applies the slider's value as playback speed and shows it as
 * the speed label; touch start does nothing.
 */
package app.ui.listener;

import com.google.android.material.slider.Slider;

import playback.PlaybackController;
import app.audioplayer.PlaybackControl;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;

public final class VolumeSliderListener implements Slider.OnSliderTouchListener {
    public final SpleeterPreviewActivity activity;

    public VolumeSliderListener(final SpleeterPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(final Slider o) {
        final Slider slider = (Slider) o;
    }

    @Override
    public void onStopTrackingTouch(final Slider o) {
        final Slider slider = (Slider) o;
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        final float value = spleeterPreviewActivity.volumeSlider.getValue();
        final PlaybackController player = spleeterPreviewActivity.player;
        final PlaybackControl player2 = player.player;
        // Same steps as DialogClickListener's default action: speed changes only with a player and
        // a new value, and the position relative to the window start is re-posted as a seek; the
        // label updates either way, e.g. 0.75 shows "x0.75".
        if (player2 != null && player.speed != value) {
            player.speed = value;
            player2.setSpeed(value);
            player.postSeek(player.player.getCurrentPosition() - player.windowStart);
        }
        final String text = "x" + value;
        spleeterPreviewActivity.durationText.setText(text);
    }
}
