package app.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.audio2.AudioPlayer;
import app.callbacks.DismissListener;
import app.ui.listener.ChordPlayCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.CenterSlider;

/**
 * The metronome sheet: tempo slider (40..240 bpm) with step buttons and a reset to the detected
 * tempo, plus the working copy of the track settings. The tempo goes to onCommit when the sheet
 * closes; onApply receives the settings.
 */
public final class BpmSliderController implements DismissListener.Target {
    public static final int MIN_BPM = 40;
    public static final int MAX_BPM = 240;

    public final Activity activity;
    public final AudioPlayer player;
    public final TrackConfig config;
    public final int cacheBpm;
    public final Function1<Integer, Unit> onCommit;
    public final ChordPlayCallback onApply;
    public final PlaybackState state = new PlaybackState();

    public CenterSlider bpmSlider;
    public TextView bpmText;
    public View bpmContainer;
    public View reset;
    /** The tempo shown, in bpm (the same number as config.bpm). */
    public int value;

    public BpmSliderController(Activity activity, AudioPlayer player, TrackConfig config, int cacheBpm,
                               Function1<Integer, Unit> onCommit, ChordPlayCallback onApply) {
        this.activity = activity;
        this.player = player;
        this.config = config;
        this.cacheBpm = cacheBpm;
        this.onCommit = onCommit;
        this.onApply = onApply;
        this.value = config.bpm;
    }

    /** The label that follows the slider thumb, and the row it moves in. */
    public TextView getBpmValue() {
        return bpmText;
    }

    public View getBpmSliderContainer() {
        return bpmContainer;
    }

    public void setValue(int bpm) {
        int clamped = Math.max(MIN_BPM, Math.min(MAX_BPM, bpm));
        config.bpm = clamped;
        value = clamped;
        if (bpmSlider != null) {
            bpmSlider.setValue(clamped);
        }
    }

    public void adjustBy(int delta) {
        setValue(config.bpm + delta);
    }

    /** The tempo goes to the player and the labels follow. */
    public void notifyChanged() {
        state.bpm = config.bpm;
        player.setTempo(config.bpm);
        updateBpmLabel();
        updateResetState();
    }

    /** A slider drag ended: its value becomes the tempo. */
    public void applyChange() {
        if (bpmSlider != null) {
            setValue(Math.round(bpmSlider.getValue()));
        }
        notifyChanged();
    }

    public void updateBpmLabel() {
        if (bpmText != null) {
            bpmText.setText(config.bpm + " BPM");
        }
    }

    /** Reset is offered only while the tempo differs from the detected one. */
    public void updateResetState() {
        if (reset != null) {
            reset.setEnabled(config.bpm != cacheBpm);
        }
    }

    /** -30 shows "L30", 0 "C", 25 "R25". */
    public String formatPan(int pan) {
        return pan < 0 ? "L" + (-pan) : (pan > 0 ? "R" + pan : "C");
    }

    public String formatLabel(int step) {
        return formatPan(step);
    }

    @Override
    public void onDialogDismissed() {
        onCommit.invoke(config.bpm);
        onApply.invoke(config);
    }
}
