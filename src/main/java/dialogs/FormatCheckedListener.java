package dialogs;

import android.widget.RadioGroup;

/**
 * The format group of the recorder settings. WAV is written as recorded; the other formats are
 * encoded and take any channel count, so only the chosen format index changes.
 */
public final class FormatCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final RecordingSettingsDialog settings;
    public final RadioGroup formatGroup;
    public final RadioGroup channelGroup;

    public FormatCheckedListener(RecordingSettingsDialog settings, RadioGroup formatGroup, RadioGroup channelGroup) {
        this.settings = settings;
        this.formatGroup = formatGroup;
        this.channelGroup = channelGroup;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = RecordingSettingsDialog.checkedIndex(group, checkedId);
        if (index < 0) return;
        settings.formatIndex = index;
        settings.selectedFormatId = checkedId;
        // The bit rate only applies to the encoded formats; WAV keeps the channel choice.
        channelGroup.setEnabled(true);
    }
}
