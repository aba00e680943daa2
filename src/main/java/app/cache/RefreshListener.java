package app.cache;

/**
 * Told when the music categories have been (re)loaded, from the cache or the server.
 */
public interface RefreshListener {
    void onRefresh();
}
