/*
 * Broadcast receiver whose reaction depends on kind, with owner cast to the matching type. Kind 0
 * expects an AdNetworkTracker and resets its status to 0 on each connectivity broadcast. Kind 1
 * expects a VoiceRecorderActivity and forwards battery level changes to the UI thread.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.actions.ManageActivityAction;
import app.core2.AdNetworkTracker;

import com.bumptech.glide.RequestManager;
import com.dorvirix.recorder.VoiceRecorderActivity;

import java.util.Objects;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public ConnectivityReceiver(Object owner, int kind) {
        this.kind=kind;
        this.owner=owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                // The action is checked because a receiver can be registered for several actions,
                // and any other action must leave the status unchanged.
                if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AdNetworkTracker android = (AdNetworkTracker) owner;
                    android.status = 0;
                }
                break;
            case 1:
                if (intent != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // A missing level extra reads as 0, which is then handled like a real reading
                    // of 0.
                    int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    VoiceRecorderActivity activity = (VoiceRecorderActivity) owner;
                    // A UI update is posted only when the level differs from the last one stored
                    // in counter, so repeated broadcasts at the same level, for example 57 then
                    // 57, post only once.
                    if (currentLevel != activity.counter) {
                        activity.counter = currentLevel;
                        activity.runOnUiThread(new ManageActivityAction(currentLevel, 1, this));
                    }
                }
                break;
        }

    }
}
