package app.splitter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Looks files up in the media store by their path. */
public final class MediaStoreUtils {
    private MediaStoreUtils() {
    }

    /** The media store id of the file at path in the given collection, or -1. */
    public static long queryId(Context context, Uri collection, String path) {
        if (context == null || path == null) {
            return -1L;
        }
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }

    /** The content Uri of the file at path in the given collection, or null when it isn't there. */
    public static Uri queryMediaByPath(Context context, Uri collection, String path) {
        long id = queryId(context, collection, path);
        return id == -1L ? null : ContentUris.withAppendedId(collection, id);
    }
}
