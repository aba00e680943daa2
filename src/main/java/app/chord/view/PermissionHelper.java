/*
 * Requests and checks runtime permissions through PermissionCompat and ContextCompat, and builds
 * an intent that opens this app's page in system settings. The instance method forwards to the
 * static request with the held activity.
 */
package app.chord.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorvirix.recorder.VoiceRecorderActivity;

import java.util.ArrayList;

import app.compat.PermissionCompat;
import app.core.ContextCompat;

public final class PermissionHelper {
    public final VoiceRecorderActivity activity;

    public PermissionHelper(VoiceRecorderActivity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        PermissionCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true as soon as any one permission needs a rationale; an empty array gives false.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (PermissionCompat.needsRationale(activity, permission))
                return true;
        }
        return false;
    }

    /**
     * Any nonzero check result counts as not granted. The method returns true only when nothing
     * was collected, so an empty array gives true.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        ArrayList list = new ArrayList();
        for (String permission : permissions) {
            if (ContextCompat.checkPermission(context, permission) != 0)
                list.add(permission);
        }
        return list.isEmpty();
    }

    public static Intent appDetailsIntent(Context context) {
        Uri fromParts = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", fromParts);
        // NEW_TASK lets the intent be started from a non-activity Context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
