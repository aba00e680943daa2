package dialogs;

import android.widget.RadioGroup;

/**
 * Keeps the recording settings dialog's choices in step with its radio groups: kind 0 the
 * sample rate, 1 the bitrate, 2 the channel count (each stored as the index of the checked
 * button).
 */
public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final RecordingSettingsDialog dialog;
    public final int kind;

    public CheckedChangeListener(RecordingSettingsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = RecordingSettingsDialog.checkedIndex(group, checkedId);
        if (index < 0) {
            return;
        }
        switch (kind) {
            case 0:
                dialog.sampleRateIndex = index;
                break;
            case 1:
                dialog.bitrateIndex = index;
                break;
            default:
                dialog.channelIndex = index;
        }
    }
}
