/*
 * A static pass-through to ActivityCompat.requestPermissions; the result comes back with the same
 * request code.
 */
package compat;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public final class RuntimePermissions {

    private RuntimePermissions() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
