/*
 * Keeps one lazily created object per thread, built by initialValue on that thread's first get(),
 * since a SimpleDateFormat is not thread-safe to share.
 */
package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import app.config.AppConfig;

public final class PerThreadFormatter extends ThreadLocal {
    public final int variant;

    public PerThreadFormatter(int variant) {
        super();
        this.variant = variant;
    }

    // Variant 0 yields a per-thread Random, any other variant a strict GMT date format.
    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        switch (this.variant) {
            case 0:
                return new Random();
            default:
                DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // Strict parsing rejects impossible dates such as day 32 instead of rolling them
                // over.
                format.setLenient(false);
                format.setTimeZone(AppConfig.timeZone);
                return format;
        }
    }
}
