/*
 * Handles the incentive dialog's buttons: kind 0 starts the rewarded ad and any other kind
 * dismisses the dialog.
 */
package app.dialogs;

import android.view.View;

import app.chord.view.RewardAdListener;
import app.splitter.CloseableKt;

public final class IncentiveClickListener implements View.OnClickListener {

    public final int kind;
    public final IncentiveAdDialog dialog;

    public IncentiveClickListener(IncentiveAdDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                IncentiveAdDialog incentiveAdDialog = this.dialog;
                // Entering the loading state first makes the reward button unclickable, so further
                // taps cannot start another load while this one runs.
                incentiveAdDialog.setLoading(true);
                // The same placement name is checked by IncentiveDismissListener when the dialog
                // closes.
                CloseableKt.loadAd("vremover_incentive", new RewardAdListener(incentiveAdDialog));
                CloseableKt.showAd(incentiveAdDialog.activity, "vremover_incentive");
                return;
            default:
                this.dialog.dialog.dismiss();
        }
    }
}
