/*
 * Reacts to a dialog's dismissal on the preview activity: action 0 hides the time picker, and any
 * other action finishes the activity.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.view.View;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final SpleeterPreviewActivity activity;

    public DialogDismissListener(
            final SpleeterPreviewActivity activity,
            final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        final SpleeterPreviewActivity spleeterPreviewActivity = this.activity;
        switch (action) {
            case 0:
                // INVISIBLE keeps the picker's layout space, and PreviewListener.onProgress stops
                // driving the picker once it is not VISIBLE.
                spleeterPreviewActivity.timePicker.setVisibility(View.INVISIBLE);
                return;
            default:
                spleeterPreviewActivity.finish();
        }
    }
}
