/*
 * Serves VolumeDialog both as the seek bar's label formatter and as the sheet's confirm callback.
 */
package app.dialogs;

import java.util.Locale;

import app.callbacks.EditListener;
import app.editor.MixEditListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

public final class VolumeSeekBarListener implements VolumeCallback, MixEditListener {

    public final VolumeDialog owner;

    public VolumeSeekBarListener(VolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirmed() {
        VolumeDialog dialog = this.owner;
        EditListener listener = dialog.callback;
        if (listener != null) {
            listener.onValueChosen(dialog.volume);
        }
    }

    @Override
    public String formatValue(TextSeekBar seekBar, int value, boolean fromUser) {
        // Each format call stores the factor and returns a percentage padded to two digits: 5
        // gives 0.05 and 05%, 150 gives 1.5 and 150%.
        this.owner.volume = (value / 100.0f);
        return String.format(Locale.getDefault(), "%02d", value) + "%";
    }
}
