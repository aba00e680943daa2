package compat;

/**
 * The shared lock that guards resource reads through a common scratch value; every name below is
 * the same object.
 */
public final class ResourceDefaults {
    public static final Object INSTANCE = new Object();
    public static final Object lock = INSTANCE;
    public static final Object DEFAULTS = INSTANCE;
    public static final Object DEFAULT = INSTANCE;
    public static final Object value = INSTANCE;

    private ResourceDefaults() {
    }
}
