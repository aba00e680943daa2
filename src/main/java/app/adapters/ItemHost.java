package app.adapters;

import android.content.Context;

/**
 * The context a list's item clicks start their activities from.
 */
public final class ItemHost {
    public final Context context;

    public ItemHost(Context context) {
        this.context = context;
    }
}
