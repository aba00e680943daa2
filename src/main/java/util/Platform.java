package util;

import android.os.Build;

public final class Platform {

    /** The running Android version. */
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private Platform() {
    }
}
