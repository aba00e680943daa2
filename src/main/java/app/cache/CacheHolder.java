/*
 * Holds the shared CacheConfig that DispatchRunnable kind 0 reads; the field may be null.
 */
package app.cache;

import app.diskcache.CacheConfig;

public final class CacheHolder {
    public static final CacheHolder INSTANCE = new CacheHolder();
    public CacheConfig cache;
}
