/*
 * Runs one of two setups when a dialog appears, chosen by mode, with target and view cast to
 * different types in each case. Mode 0 treats target as an AppDialog and view as a
 * KaraokeActivity: it routes clicks on the dialog controller's action view to a
 * KaraokeClickListener for that activity, then asks the activity to refresh its progress dialog.
 * Any other mode treats target as a BaseSubActivity and view as a TextView. It starts the
 * activity's looping loading animator, then pauses the pulse animator if that one is running.
 */
package app.ui.listener;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvirix.billing.BaseSubActivity;

import dialog.AppDialog;
import recorder.AnimatorUpdateListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    /**
     * Holds a KaraokeActivity in mode 0 and a TextView in every other mode, so a mismatched pair
     * fails with ClassCastException on show.
     */
    public final KeyEvent.Callback view;
    public final Object target;
    public final int mode;

    public DialogShowListener(Object target, KeyEvent.Callback view, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Object target = this.target;
        KeyEvent.Callback view = this.view;
        switch (mode) {
            case 0:
                View actionView = ((AppDialog) target).controller.actionView;
                KaraokeActivity activity = (KaraokeActivity) view;
                // A dialog without an action view still gets its progress refreshed below.
                if (actionView != null) {
                    actionView.setOnClickListener(
                            new KaraokeClickListener(activity, 7));
                }
                activity.updateProgressDialog();
                break;
            default:
                BaseSubActivity baseSubActivity = (BaseSubActivity) target;
                // The animator is built once and kept on the activity, so the update listener is
                // attached only on the first show and later shows just restart it.
                if (baseSubActivity.loadingAnimator == null) {
                    // Each 1,600 ms cycle runs from 0 up to 0.2 and back to 0, and a repeat count
                    // of -1 is ValueAnimator.INFINITE.
                    baseSubActivity.loadingAnimator = ValueAnimator.ofFloat(0.0f, 0.2f, 0.0f);
                    baseSubActivity.loadingAnimator.setRepeatCount(-1);
                    baseSubActivity.loadingAnimator.setDuration(1600L);
                    baseSubActivity.loadingAnimator.addUpdateListener(
                            new AnimatorUpdateListener((TextView) view, 3));
                }
                baseSubActivity.loadingAnimator.start();
                ValueAnimator valueAnimator = baseSubActivity.pulseAnimator;
                // A null or already stopped pulse animator is left untouched.
                if (valueAnimator != null && valueAnimator.isRunning()) {
                    ValueAnimator loadingAnimator2 = baseSubActivity.pulseAnimator;
                    loadingAnimator2.pause();
                }
                break;
        }
    }
}
