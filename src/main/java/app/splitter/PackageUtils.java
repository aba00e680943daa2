package app.splitter;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package manager look-ups.
 */
public final class PackageUtils {
    private PackageUtils() {
    }

    /** Whether a package of that name is installed (and visible to this app). */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
