/*
 * Builds a bottom-sheet seek bar for choosing a fade length in tenths of a second, 0 to 100 steps
 * (0 to 10.0 S). Two FadeSeekBarListener instances share this object: the seek bar's writes
 * fadeLevel each time it formats the label, and the sheet's confirm callback passes fadeLevel on
 * to callback.
 */
package app.dialogs;

import android.view.View;

import app.callbacks.DismissListener;
import app.callbacks.EditListener;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseEditActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

public final class AudioFadeDialog extends ActivityHelper {

    public final BottomSheetBase dialog;
    public EditListener callback;
    public int fadeLevel;

    public AudioFadeDialog(BaseEditActivity activity, int titleRes, int initialLevel) {
        dialog = new BottomSheetBase(activity);
        View seekBarView = dialog.inflateContent(R.layout.layout_seekbar_sheet);

        dialog.setTitle(titleRes);
        dialog.callback = new FadeSeekBarListener(this);
        dialog.setOnDismissListener(new DismissListener(this, 4));
        dialog.setOnShowListener(new DialogShowListener(this, 0));

        TextSeekBar seekBar = seekBarView.findViewById(R.id.seek_completion);
        seekBar.setMax(100);
        seekBar.setOnTextSeekBarChangeListener(new FadeSeekBarListener(this));
        // initialLevel is in fadeLevel units (progress times 100), so 1500 becomes progress 15,
        // labelled 1.5S.
        seekBar.setProgress(initialLevel / 100);
        // Kind 1 steps the bar down by one and kind 0 up by one, each stopping at 0 or the
        // maximum.
        seekBarView.findViewById(R.id.previous_button).setOnClickListener(new SeekBarStepClickListener(seekBar, 1));
        seekBarView.findViewById(R.id.next_button).setOnClickListener(new SeekBarStepClickListener(seekBar, 0));
    }

    @Override
    public final String getDialogTitle() {
        return "AudioFadeDialog";
    }
}
