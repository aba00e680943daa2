package app.core;

/** The one music library state, under each name its callers use. */
public final class AppContextHolder {
    public static final ActivityStackManager instance = new ActivityStackManager();
    public static final ActivityStackManager stackManager = instance;
    public static final ActivityStackManager manager = instance;
    public static final ActivityStackManager current = instance;

    private AppContextHolder() {
    }
}
