package app.support;

/** Guards the drawables that list rows share. */
public final class ResourceCache {

    public static final Object lock = new Object();

    private ResourceCache() {
    }
}
