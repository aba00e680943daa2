/*
 * Static wrappers over Configuration: one returns its locale list, the other clears the locales by
 * setting them to null.
 */
package app.compat;

import android.content.res.Configuration;
import android.os.LocaleList;

public abstract class ConfigLocales {
    public static LocaleList localesOf(Configuration configuration) {
        return configuration.getLocales();
    }

    public static void clearLocales(Configuration configuration, Placeholder placeholder) {
        configuration.setLocales(null);
    }
}
