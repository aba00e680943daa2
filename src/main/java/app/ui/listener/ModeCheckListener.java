/*
 * Handles a radio group change in one of two ways, chosen by mode. Mode 0 drives the trim screen:
 * the cut or delete button switches the picker between SAVE and DELETE and shows the divider, then
 * the time labels are refreshed and the usage list is cleared. Any other mode drives the BPM
 * controller: the checked id becomes a rate level stored in the shared playback state, and that
 * level sets the player's speed multiplier.
 */
package app.ui.listener;

import android.view.View;
import android.widget.RadioGroup;

import app.dialogs.BpmSliderController;
import app.dialogs.PlaybackState;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TrimTimePicker;

public final class ModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public ModeCheckListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int i) {
        switch (mode) {
            case 0:
                TrimAudioActivity trimAudioActivity = (TrimAudioActivity) target;
                if (i == R.id.rb_cut) {
                    trimAudioActivity.divider.setVisibility(View.VISIBLE);
                    trimAudioActivity.setTrimMode(TrimTimePicker.Mode.SAVE);
                } else if (i == R.id.rb_delete) {
                    trimAudioActivity.divider.setVisibility(View.VISIBLE);
                    trimAudioActivity.setTrimMode(TrimTimePicker.Mode.DELETE);
                }
                trimAudioActivity.updateTimeLabels();
                trimAudioActivity.usageEvents.clear();
                break;
            default:
                BpmSliderController bpmSliderController = (BpmSliderController) target;
                PlaybackState recorderSplitDialog = bpmSliderController.state;
                int slowerFollow = 1;
                // radio_faster gives level 2, radio_slower gives level 0, and any other id gives
                // level 1.
                if (i != R.id.radio_faster) {
                    slowerFollow = i != R.id.radio_slower ? 1 : 0;
                } else {
                    slowerFollow = 2;
                }
                recorderSplitDialog.rateLevel = slowerFollow;
                // The multiplier is read back from the stored level: 0 gives 0.5, 2 gives 2.0, and
                // anything else gives 1.0, so radio_slower ends at half speed.
                float speedMultiplier = recorderSplitDialog.rateLevel != 0
                    ? (recorderSplitDialog.rateLevel != 2 ? 1.0f : 2.0f) : 0.5f;
                // A non-positive multiplier would fall back to 1.0, but all three mapped values
                // are positive.
                bpmSliderController.player.speed = speedMultiplier <= 0.0f ? 1.0f : speedMultiplier;
                break;
        }
    }
}
