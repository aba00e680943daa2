/*
 * When a dialog on the result screen is dismissed, passes the stored finishAfter flag to
 * ResultActivity.navigateToStep.
 */
package app.ui.listener;

import android.content.DialogInterface;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity;

public final class ResultDismissListener implements DialogInterface.OnDismissListener {

    public final ResultActivity activity;

    /**
     * Fixed at construction, so the same value reaches navigateToStep on every dismissal.
     */
    public final boolean finishAfter;

    public ResultDismissListener(ResultActivity resultActivity, boolean z) {
        this.activity = resultActivity;
        this.finishAfter = z;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.navigateToStep(this.finishAfter);
    }
}
