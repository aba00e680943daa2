package resources;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Loads a drawable resource for a theme (null for the resources' own).
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable load(Resources res, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(res, id, theme);
    }
}
