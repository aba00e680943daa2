/*
 * Receives telephony display-info changes and reports them to its owning AdNetworkTracker. It
 * passes 10 when the override network type is 3, 4 or 5, which are the NR override types of
 * TelephonyDisplayInfo, and passes 5 for any other type.
 */
package app.core2;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public final class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    public final AdNetworkTracker owner;

    public DisplayInfoCallback(AdNetworkTracker adNetworkTracker) {
        this.owner = adNetworkTracker;
    }

    @Override
    public final void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
        boolean isAdvancedNetwork = overrideNetworkType == 3 || overrideNetworkType == 4 || overrideNetworkType == 5;
        AdNetworkTracker adNetworkTracker = this.owner;
        if (!isAdvancedNetwork) {
            AdNetworkTracker.notifyStatusChanged(adNetworkTracker, 5);
        } else {
            AdNetworkTracker.notifyStatusChanged(adNetworkTracker, 10);
        }
    }
}
