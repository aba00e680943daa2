/*
 * Callable that runs one typeface load for the FontLoader executor with fixed arguments; any
 * exception from loadTypeface propagates out of call().
 */
package app.fontloader;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * A Callable implementation that just wraps a call to {@link FontLoader#loadTypeface(String, Context, AdjustSpeedThread, int)}.
 */
public final class FontLoadTask implements Callable<RunEngineThread> {
    public final String query;
    public final Context context;
    public final AdjustSpeedThread fetcher;
    public final int style;

    @Override
    public final RunEngineThread call() {
        return FontLoader.loadTypeface(query,context,fetcher, style);
    }

    public FontLoadTask(String query, Context context, AdjustSpeedThread fetcher,int style) {
        this.query = query;
        this.context = context;
        this.fetcher = fetcher;
        this.style = style;
    }
}
