/*
 * Asks the context whether this running process, identified by its own pid and uid, holds a named
 * permission.
 */
package app.core;

import android.content.Context;
import android.os.Process;

/** Permission check as androidx ContextCompat does it: 0 granted, -1 denied. */
public final class ContextCompat {
    private ContextCompat() {
    }

    public static int checkPermission(Context context, String permission) {
        // A null name fails here with a clear message instead of being handed on to the context.
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
