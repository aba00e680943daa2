package app.fontloader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

/**
 * Runs a ContentResolver query with a cancellation signal passed as a plain Object.
 */
public abstract class QueryHelper {
    /**
     * cancellationSignal must be a CancellationSignal or null; any other object throws
     * ClassCastException before the query runs.
     */
    public static Cursor query(
                ContentResolver resolver,
                Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder, Object cancellationSignal) {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder,
                    (CancellationSignal) cancellationSignal);
        }
}
