package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.activity.ManageActivityAction;
import app.audio.AudioConfig;
import app.core.BillingSetupHolder;
import app.core2.AdNetworkTracker;
import app.core2.AndroidUtil;
import app.core2.DisplayInfoCallback;
import app.network.NetworkMonitor;
import app.session.IntentParser;
import app.session.ReceiverHolder;
import app.session.SessionStore;
import app.task.RequestTracker;

import com.bumptech.glide.RequestManager;
import com.dorvirix.recorder.VoiceRecorderActivity;

import java.util.Objects;

/**
 * One receiver class for several broadcasts. Kind selects the branch and fixes the runtime type of
 * owner, so a mismatched pair throws ClassCastException in onReceive.
 */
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
                // Other actions are ignored; a connectivity change only resets the tracker status
                // to 0.
                if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    AdNetworkTracker android = (AdNetworkTracker) owner;
                    android.status = 0;
                }
                break;
            case 1:
                if (intent != null && Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // A missing level extra reads as 0. The UI update is posted only when the
                    // level differs from the last one seen, and the stored level is updated before
                    // posting.
                    int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    VoiceRecorderActivity activity = (VoiceRecorderActivity) owner;
                    if (currentLevel != activity.counter) {
                        activity.counter = currentLevel;
                        activity.runOnUiThread(new ManageActivityAction(currentLevel, 1, this));
                    }
                }
                break;
            case 2:
                ((androidx.appcompat.view.menu.e_2) owner).l();
                break;
            case 3: {
                // 将当前活动网络映射为连接类型编号
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Stays 0 when the service is missing or reading the active network is denied; 1
                // means no connected network.
                int connectionType = 0;
                if (cm != null) {
                    NetworkInfo info = null;
                    boolean denied = false;
                    try {
                        info = cm.getActiveNetworkInfo();
                    } catch (SecurityException ignored) {
                        denied = true;
                    }
                    if (!denied) {
                        if (info != null && info.isConnected()) {
                            // Subtype codes are grouped into types. Any code not listed yields 6,
                            // except 20, which yields 9 on SDK 29 and later and keeps 0 below
                            // that.
                            switch (info.getType()) {
                                case ConnectivityManager.TYPE_MOBILE:
                                case ConnectivityManager.TYPE_MOBILE_DUN:
                                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                                    switch (info.getSubtype()) {
                                        case 1:
                                        case 2:
                                            connectionType = 3;
                                            break;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 14:
                                        case 15:
                                        case 17:
                                            connectionType = 4;
                                            break;
                                        case 13:
                                            connectionType = 5;
                                            break;
                                        case 18:
                                            connectionType = 2;
                                            break;
                                        case 20:
                                            if (AndroidUtil.sdkInt >= 29) {
                                                connectionType = 9;
                                            }
                                            break;
                                        default:
                                            connectionType = 6;
                                            break;
                                    }
                                    break;
                                case ConnectivityManager.TYPE_WIFI:
                                    connectionType = 2;
                                    break;
                                case ConnectivityManager.TYPE_WIMAX:
                                    connectionType = 5;
                                    break;
                                case ConnectivityManager.TYPE_ETHERNET:
                                    connectionType = 7;
                                    break;
                                // Any other transport type yields 8.
                                default:
                                    connectionType = 8;
                                    break;
                            }
                        } else {
                            connectionType = 1;
                        }
                    }
                }

                AdNetworkTracker localNetworkChangedReceiver = (AdNetworkTracker) owner;
                // On SDK 31 and later a 5 goes through a telephony callback instead; this method
                // itself reports nothing when registration succeeds.
                if (AndroidUtil.sdkInt >= 31 && connectionType == 5) {
                    try {
                        TelephonyManager telephonyManager =
                                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                        // A null service throws here and so falls back to reporting 5, like any
                        // other runtime failure.
                        Objects.requireNonNull(telephonyManager);
                        DisplayInfoCallback telephonyCallback = new DisplayInfoCallback(localNetworkChangedReceiver);

                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    } catch (RuntimeException e) {

                        AdNetworkTracker.notifyStatusChanged(localNetworkChangedReceiver, 5);
                    }

                } else {
                    AdNetworkTracker.notifyStatusChanged(localNetworkChangedReceiver, connectionType);
                }

                break;
            }
            case 4: {
                boolean isSticky;
                isSticky = isInitialStickyBroadcast();
                // Skips the sticky intent replayed at registration, so only fresh broadcasts reach
                // the holder.
                if (!isSticky) {
                    ReceiverHolder holder = (ReceiverHolder) owner;

                    holder.deliver(IntentParser.parse(context, intent, (AudioConfig) holder.audioConfig, (SessionStore) holder.session));
                }

                break;
            }
            default: {
                NetworkMonitor monitor = (NetworkMonitor) owner;
                // Acts only on a change of state. Logging is checked first so the message string
                // is not built when debug logging is off.
                boolean wasConnected = monitor.connected;
                monitor.connected = NetworkMonitor.isConnected(context);
                if (wasConnected != ((NetworkMonitor) owner).connected) {
                    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((NetworkMonitor) owner).connected);
                    }
                    monitor = (NetworkMonitor) owner;
                    BillingSetupHolder setup=monitor.setup;
                    // Only a change to connected touches the tracker, under the request manager's
                    // lock; a change to disconnected is only logged.
                    if (monitor.connected) {
                        synchronized ((RequestManager) setup.lock) {
                            ((RequestTracker)setup.tracker).pauseAll();
                        }
                    }
                }
            }
        }

    }
}
