/*
 * Fetches drawables by resource id through ResourcesCompat, passing the theme so themed attributes
 * resolve.
 */
package app.support;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public final class ResourceDrawables {

    private ResourceDrawables() {
    }

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }
}
