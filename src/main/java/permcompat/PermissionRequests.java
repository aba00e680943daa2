package permcompat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * The compat form of a runtime permission request; the result comes back through the
 * activity's onRequestPermissionsResult / onActivityResult with the given request code.
 */
public final class PermissionRequests {
    private PermissionRequests() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
