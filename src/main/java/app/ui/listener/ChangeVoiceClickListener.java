/*
 * Handles clicks on voice-preset views, and in any nonzero mode on a back control. A preset view's
 * String tag is parsed into three values that are applied to the activity's three seek bars.
 */
package app.ui.listener;

import android.view.View;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChangeVoiceActivity;

public final class ChangeVoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final ChangeVoiceActivity activity;

    public ChangeVoiceClickListener(ChangeVoiceActivity act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public final void onClick(View view) {
        ChangeVoiceActivity act = this.activity;
        // Any nonzero mode acts as a back button; only mode 0 applies a preset.
        if (mode != 0) {
            act.onBackPressed();
            return;
        }
        act.getClass();
        int[] iArr = null;
        Object tag = view.getTag();
        String dataStr;
        // Tag format: a label followed by three slider values, comma separated
        if (tag instanceof String) {
            String[] data = ((String) tag).split(",");
            // Only a tag with exactly four parts is used: for example "Robot,30,70,50" sets the
            // bars to 30, 70 and 50. A non-numeric part makes Integer.parseInt throw
            // NumberFormatException.
            if (data.length == 4) {
                dataStr = data[0];
                iArr = new int[]{Integer.parseInt(data[1]), Integer.parseInt(data[2]), Integer.parseInt(data[3])};
            }
        }
        // A missing tag, a non-String tag or a wrongly sized tag falls back to 50 for each bar.
        if (iArr == null) {
            iArr = new int[]{50, 50, 50};
        }
        act.firstSeekBar.setProgress(iArr[0]);
        act.secondSeekBar.setProgress(iArr[1]);
        act.thirdSeekBar.setProgress(iArr[2]);
    }
}
