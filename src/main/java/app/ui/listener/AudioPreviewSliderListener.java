/*
 * Links the preview slider to the activity's player: while the user drags, the activity's
 * hasStarted flag is true, and on release the flag is cleared and playback seeks to where the
 * slider stopped.
 */
package app.ui.listener;

import com.google.android.material.slider.Slider;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity;

public final class AudioPreviewSliderListener implements Slider.OnSliderTouchListener {
    public final AudioPreviewActivity activity;

    public AudioPreviewSliderListener(AudioPreviewActivity act) {
        this.activity = act;
    }

    @Override
    public final void onStartTrackingTouch(Slider it) {
        this.activity.hasStarted = true;
    }

    @Override
    public final void onStopTrackingTouch(Slider it) {
        AudioPreviewActivity act = this.activity;
        act.hasStarted = false;
        // The float slider value is truncated to a long position before seeking.
        act.audioPlayView.seekTo((long) it.getValue(), true);
    }
}
