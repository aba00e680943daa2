package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dorvirix.recorder.VoiceRecorderActivity;

/**
 * A small holder shared by several parts of the app:
 * a pair (value, second); a holder of one object chosen by kind (21: the encoder's MediaMuxer in
 * value, 25: the recorder's wake lock in wakeLock; handler for a scheduler's Handler); and, with
 * kind 11, the listener of the recorder's notification tip: the positive answer opens the app's
 * notification settings, the other answer starts recording at once.
 * The statics build the settings intents the app sends the user to.
 */
public final class DualResult implements DialogInterface.OnClickListener {
    public final int kind;
    public boolean flag;
    public Object value;
    public Object second;
    public Object wakeLock;
    public Object handler;

    public DualResult(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public DualResult(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public DualResult(Object value, Object second) {
        this.kind = -1;
        this.value = value;
        this.second = second;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind != 11) {
            return;
        }
        VoiceRecorderActivity activity = (VoiceRecorderActivity) value;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                activity.startActivity(createNotificationSettingsIntent(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.startRecordingSession();
        }
    }

    /** The app's notification settings (the app details screen before API 26). */
    public static Intent createNotificationSettingsIntent(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The screen where the user lets the app keep running without battery optimizations. */
    public static Intent createIgnoreBatteryOptimizationsIntent(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.getPackageName()));
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
    }

    /**
     * The screen asked for by the preview's data-loss tip (a split running in the background may be
     * stopped by battery optimizations): the request to leave the app unoptimized.
     */
    public static Intent buildIntent(Context context) {
        return createIgnoreBatteryOptimizationsIntent(context);
    }
}
