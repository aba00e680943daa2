/*
 * Applies a checkbox change to one of two targets, chosen by kind. Kind 0 stores the flag on
 * KaraokeActivity and enables its mix recorder only when the box is checked and the audio route
 * monitor reports an external output. Any other kind copies the flag into both the BPM
 * controller's saved state and its player's metronome switch.
 */
package app.ui.listener;

import android.widget.CompoundButton;

import app.dialogs.BpmSliderController;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public ToggleCheckListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (kind) {
            case 0:
                ((KaraokeActivity) target).resumeOnRoute = z;
                ((KaraokeActivity) target).getMixRecorder().setEnabled(z && ((KaraokeActivity) target).getAudioRouteMonitor().hasExternalOutput());
                break;
            default:
                BpmSliderController bpmSliderController = (BpmSliderController) target;
                // Both fields get the same value on every change, so the stored state and the
                // player's metronome setting stay matched.
                bpmSliderController.state.enabled = z;
                bpmSliderController.player.metronomeEnabled = z;
                break;
        }
    }
}
