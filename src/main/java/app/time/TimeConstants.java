package app.time;

import config.Defaults;

public abstract class TimeConstants {
    /**
     * Assigned in the static block, so it is not a compile-time constant.
     */
    public static final int NONE;

    static {
        NONE = 0;
        // Reading the field makes sure Defaults is initialized
        Integer defaultValue = Defaults.DEFAULT_VALUE;
    }
}
