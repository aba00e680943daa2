package app.splitter;

import android.content.Context;
import android.util.SparseArray;

/**
 * Per-request state for a CachedRequest: the map of task id to cache key that request starts
 * empty with.
 */
public final class ContextHelper {
    private ContextHelper() {
    }

    public static SparseArray<String> obtain(Context context) {
        return new SparseArray<>();
    }
}
