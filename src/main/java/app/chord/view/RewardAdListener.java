/*
 * Adapts ad callbacks to two uses, chosen by kind. Kind 0, from the first constructor, runs an
 * ActionRunnable when showing is rejected, or when the request completes after the ad is cleared.
 * Kind 1 drives an IncentiveAdDialog. A loaded ad ends its loading state, dismisses it and shows
 * the ad. A failed load ends loading and shows a toast. A dislike sets waiting, and the next load
 * completion runs the dialog's pending action once and clears the ad.
 */
package app.chord.view;

import com.dorvirix.mediation.sdk.distribution.AdAdapter;
import com.dorvirix.mediation.sdk.distribution.AdLog;

import app.dispatch.ActionRunnable;
import app.dialogs.IncentiveAdDialog;
import app.splitter.CloseableKt;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

public final class RewardAdListener extends AdLog {
    public final Object target;
    /**
     * 0 means target is an ActionRunnable and 1 means it is an IncentiveAdDialog. Each callback
     * casts target according to this value, so the two must match.
     */
    public final int kind;

    public RewardAdListener(ActivityHolder holder, ActionRunnable target) {
        this.kind = 0;
        this.target = target;
    }

    public RewardAdListener(IncentiveAdDialog incentiveAdDialog) {
        this.kind = 1;
        this.target = incentiveAdDialog;
    }

    @Override
    public void onShowRejected(AdAdapter adapter) {
        switch (kind) {
            case 0: {
                ((ActionRunnable) target).run();
                break;
            }
        }
    }

    @Override
    public void onAdLoaded(AdAdapter adapter) {
        switch (kind) {
            case 1:
                IncentiveAdDialog incentiveAdDialog = (IncentiveAdDialog) target;
                incentiveAdDialog.setLoading(false);
                incentiveAdDialog.dialog.dismiss();
                // The placement key passed here is the same one cleared in onLoadComplete.
                CloseableKt.showAd(incentiveAdDialog.activity, null, "vremover_incentive");
                break;
            default:
                // Only onAdLoaded and onLoadComplete defer to AdLog for a kind they don't handle;
                // the other callbacks do nothing in that case.
                super.onAdLoaded(adapter);
                break;
        }
    }

    @Override
    public void onAdLoadFailed(int p0, String p1) {
        switch (kind) {
            case 1: {
                IncentiveAdDialog incentiveAdDialog = (IncentiveAdDialog) target;
                incentiveAdDialog.setLoading(false);
                TimeFormat.showToast(
                        incentiveAdDialog.activity.getApplicationContext(),
                        R.string.incentive_ad_load_failed);
                break;
            }
        }
    }

    @Override
    public void onAdDisliked() {
        switch (kind) {
            case 1:
                ((IncentiveAdDialog) target).waiting = true;
                break;
        }
    }

    @Override
    public void onLoadComplete(boolean z) {
        switch (kind) {
            case 1: {
                IncentiveAdDialog incentiveAdDialog = (IncentiveAdDialog) target;
                if (incentiveAdDialog.waiting) {
                    // Waiting is cleared before the action runs, so a second load completion won't
                    // run it again.
                    incentiveAdDialog.waiting = false;
                    Runnable handle;
                    if ((handle = incentiveAdDialog.pendingAction) != null) {
                        handle.run();
                    }
                }
                CloseableKt.clearAd("vremover_incentive");
                break;
            }
            default:
                super.onLoadComplete(z);
                break;
        }
    }

    @Override
    public void onRequestComplete() {
        switch (kind) {
            case 0: {
                CloseableKt.clearAd(null);
                ((ActionRunnable) target).run();
                break;
            }
        }
    }
}
