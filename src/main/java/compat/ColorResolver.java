/*
 * Static color lookups that choose the call by API level.
 */
package compat;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

/**
 * Reads a color resource the way ResourcesCompat/ContextCompat do: with the theme on API 23 and
 * later, without it before.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int getColor(Resources resources, int id, Resources.Theme theme) {
        // The theme-aware getColor exists only from API 23; before that the older call ignores the
        // theme.
        if (Build.VERSION.SDK_INT >= 23) {
            return resources.getColor(id, theme);
        }
        return resources.getColor(id);
    }

    /**
     * Same as getColor; both names give the same result.
     */
    public static int resolve(Resources resources, int id, Resources.Theme theme) {
        return getColor(resources, id, theme);
    }

    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    /**
     * Same as getColor(Context, int).
     */
    public static int resolveColor(Context context, int id) {
        return getColor(context, id);
    }
}
