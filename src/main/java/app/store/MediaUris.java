package app.store;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Content addresses of shared audio by MediaStore id.
 */
public final class MediaUris {
    private MediaUris() {
    }

    public static Uri contentUri(long id) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
}
