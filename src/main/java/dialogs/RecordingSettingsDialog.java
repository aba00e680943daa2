package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.lifecycle.Observer;

import recording.AudioRecorder;

/**
 * The recorder's settings: sample rate, bit rate, channels and output format, each the index of a
 * radio button in dialog_recording_settings (in the order of the arrays below). OK saves them as
 * the recorder params and hands the new params {sampleRate, kbps, channels, format} to callback.
 */
public final class RecordingSettingsDialog {
    public static final int[] SAMPLE_RATES = {8000, 16000, 22050, 44100, 48000};
    public static final int[] CHANNELS = {1, 2};
    public static final int[] BITRATES = {64, 96, 128, 192, 256, 320};
    /** Format codes of the format buttons: mp3, wav, aac, m4a (0 aac, 1 m4a, 2 mp3, 3 wav). */
    public static final int[] FORMATS = {2, 3, 0, 1};

    public final Activity activity;
    public Dialog dialog;
    public Observer callback;
    public int sampleRateIndex;
    public int bitrateIndex;
    public int channelIndex;
    public int formatIndex;
    public int selectedFormatId;

    public RecordingSettingsDialog(Activity activity, int sampleRate, int bitrate, int channels, int format) {
        this.activity = activity;
        this.sampleRateIndex = indexOf(SAMPLE_RATES, sampleRate, 3);
        this.bitrateIndex = indexOf(BITRATES, bitrate, 4);
        this.channelIndex = indexOf(CHANNELS, channels, 1);
        this.formatIndex = indexOf(FORMATS, format, 1);
    }

    private static int indexOf(int[] values, int value, int fallback) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return fallback;
    }

    /** Checks the button at index of a group (the first one when out of range). */
    public static void checkIndex(RadioGroup group, int index) {
        if (group == null || group.getChildCount() == 0) return;
        if (index < 0 || index >= group.getChildCount()) index = 0;
        ((RadioButton) group.getChildAt(index)).setChecked(true);
    }

    /** The index of the checked button of a group, -1 when none. */
    public static int checkedIndex(RadioGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getId() == checkedId) return i;
        }
        return -1;
    }

    public int[] currentParams() {
        return new int[]{SAMPLE_RATES[sampleRateIndex], BITRATES[bitrateIndex], CHANNELS[channelIndex], FORMATS[formatIndex]};
    }

    /** OK: saves the params and reports them. */
    public void apply() {
        int[] params = currentParams();
        AudioRecorder.saveParams(params[0], params[1], params[2], params[3]);
        if (callback != null) {
            callback.onChanged(params);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
