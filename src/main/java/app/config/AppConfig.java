package app.config;

import java.util.TimeZone;

/** Settings shared by the app's formatters: HTTP dates are in GMT. */
public final class AppConfig {
    public static final TimeZone timeZone = TimeZone.getTimeZone("GMT");

    private AppConfig() {
    }
}
