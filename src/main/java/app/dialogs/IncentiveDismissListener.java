/*
 * When the incentive dialog is dismissed and the vremover_incentive placement is not reported
 * loaded, records an event with -1, -1 for it and then releases that placement's ad.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.ads.AdConstants;
import app.splitter.CloseableKt;
import com.dorvirix.mediation.sdk.distribution.AdLog;

public final class IncentiveDismissListener implements DialogInterface.OnDismissListener {

    public IncentiveDismissListener() {
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (!AdLog.isPlacementLoaded("vremover_incentive")) {
            AdConstants.DEFAULT_CONFIG.recordEvent(-1, -1, "vremover_incentive");
            CloseableKt.releaseAd("vremover_incentive");
        }
    }
}
