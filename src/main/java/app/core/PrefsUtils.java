/*
 * Stores a single long or int under a key in the preferences file named after the package plus
 * "_preferences", opened in private mode for each write.
 */
package app.core;

import android.content.Context;

/**
 * Writes to the app's default preferences file.
 */
public final class PrefsUtils {
    private PrefsUtils() {
    }

    public static void putLong(Context context, String key, long value) {
        // apply() saves in memory at once and writes to disk in the background, reporting no
        // failure to the caller.
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putInt(key, value).apply();
    }
}
