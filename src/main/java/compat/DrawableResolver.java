/*
 * Static drawable lookups that hand off to AndroidX ResourcesCompat and ContextCompat, which
 * choose the call that fits the platform version.
 */
package compat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class DrawableResolver {

    private DrawableResolver() {
    }

    /**
     * The theme passed in resolves any theme attributes the drawable uses.
     */
    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
