package app.cache;

import android.util.LruCache;

/** A small in-memory cache holding at most maxEntries values; the least recently used goes first. */
public class BitmapLruCache extends LruCache<Object, Object> {
    public BitmapLruCache(int maxEntries) {
        super(maxEntries);
    }
}
