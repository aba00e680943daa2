/*
 * Builds a bottom-sheet seek bar for a volume factor from 0 to 2.0 in steps of 0.01.
 * VolumeSeekBarListener writes volume each time it formats the label, and on confirm passes volume
 * to callback when one is set.
 */
package app.dialogs;

import android.view.View;

import app.callbacks.DismissListener;
import app.callbacks.EditListener;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseEditActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

public final class VolumeDialog extends ActivityHelper {

    public final BottomSheetBase dialog;
    public float volume;
    public EditListener callback;

    public VolumeDialog(BaseEditActivity activity, float volume) {
        dialog = new BottomSheetBase(activity);
        View view = dialog.inflateContent(R.layout.layout_seekbar_sheet);

        dialog.setTitle(R.string.volume);
        dialog.callback = new VolumeSeekBarListener(this);
        dialog.setOnDismissListener(new DismissListener(this, 11));
        dialog.setOnShowListener(new DialogShowListener(this, 4));

        TextSeekBar seekBar = view.findViewById(R.id.seek_completion);
        // A maximum of 200 allows up to 200 percent, and the factor is scaled by 100: 0.75 becomes
        // progress 75.
        seekBar.setMax(200);
        seekBar.setOnTextSeekBarChangeListener(new VolumeSeekBarListener(this));
        seekBar.setProgress((int) (volume * 100));
        // Kind 3 steps down and kind 2 up, each stopping at 0 or 200.
        view.findViewById(R.id.previous_button).setOnClickListener(new SeekBarStepClickListener(seekBar, 3));
        view.findViewById(R.id.next_button).setOnClickListener(new SeekBarStepClickListener(seekBar, 2));
    }

    @Override
    public final String getDialogTitle() {
        return "VolumeDialog";
    }
}
