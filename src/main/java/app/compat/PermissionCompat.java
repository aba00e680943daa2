package app.compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class PermissionCompat {

    private PermissionCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** True when the system wants a rationale shown before asking for permission again. */
    public static boolean needsRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
