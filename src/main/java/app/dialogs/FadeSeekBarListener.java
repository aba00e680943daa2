/*
 * Serves AudioFadeDialog both as the seek bar's label formatter and as the sheet's confirm
 * callback.
 */
package app.dialogs;

import app.callbacks.EditListener;
import app.editor.MixEditListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

public final class FadeSeekBarListener implements VolumeCallback, MixEditListener {

    public final AudioFadeDialog owner;

    public FadeSeekBarListener(AudioFadeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirmed() {
        // Does nothing when no callback is set; otherwise passes the last formatted fadeLevel.
        AudioFadeDialog dialog = this.owner;
        EditListener listener = dialog.callback;
        if (listener != null) {
            listener.onValueChosen(dialog.fadeLevel);
        }
    }

    @Override
    public String formatValue(TextSeekBar seekBar, int value, boolean fromUser) {
        AudioFadeDialog audioFadeDialog = this.owner;
        // Each format call also records the value: progress 15 stores fadeLevel 1500 and returns
        // 1.5S.
        audioFadeDialog.fadeLevel = value * 100;
        return (value / 10.0f) + "S";
    }
}
