/*
 * Callable for FontLoader loads that never throws, so one failing load cannot lose its result.
 */
package app.fontloader;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Wraps a call to {@link FontLoader#loadTypeface(String, Context, AdjustSpeedThread, int)},
 * returning a -3 result if loading throws.
 */
public final class SafeFontLoadTask implements Callable<RunEngineThread> {
    /**
     * The load arguments are fixed at construction and passed unchanged to loadTypeface on each
     * call().
     */
    public final String query;
    public final Context context;
    public final AdjustSpeedThread fetcher;
    public final int style;

    @Override
    public final RunEngineThread call() {
        try {
            return FontLoader.loadTypeface(
                    query,context,fetcher, style);
        } catch (Throwable t) {
            return new RunEngineThread(-3);
        }
    }

    public SafeFontLoadTask(String query, Context context, AdjustSpeedThread fetcher,int style) {
        this.query = query;
        this.context = context;
        this.fetcher = fetcher;
        this.style = style;
    }
}
