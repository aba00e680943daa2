/*
 * Loads typefaces for a query and caches them, returning a RunEngineThread that holds either the
 * typeface or an integer failure code. Font data comes from ChordSegments.fetch and is turned into
 * a Typeface by TypefaceBuilder. The static lock guards pendingRequests, which ResultDispatcher
 * uses to hand one result to every waiter of a query.
 */
package app.fontloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.cache.BitmapLruCache;
import app.cache.PendingMap;
import app.text.TypefaceBuilder;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads typefaces on a single background thread and caches them by query.
 */
public abstract class FontLoader {

    /**
     * The cache is checked before every fetch, so a successful query is built once and later calls
     * return the cached typeface.
     */
    public static final BitmapLruCache typefaceCache = new BitmapLruCache(16);

    /**
     * Core size 0 with an unbounded queue means the pool starts one worker when empty and never
     * grows past it, so loads run one at a time; an idle worker ends after 10 seconds.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0  /* corePoolSize */,
            1, 10000, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<>(), new PriorityThreadFactory(0));

    static {
        executor.allowCoreThreadTimeOut(true);
    }

    public static final Object lock = new Object(); // Guard object for the members that follows.

    public static final PendingMap pendingRequests = new PendingMap(0);

    public static RunEngineThread loadTypeface(
            String query,Context context, AdjustSpeedThread fetcher,int style) {
        Typeface typeface = (Typeface) typefaceCache.get(query);
        if (typeface != null) {
            return new RunEngineThread(typeface);
        }
        // Codes: 0 means success, -1 means the font package is not found, -2 comes from a fetch
        // code of 1, -3 covers other failures, 1 means no fonts, and a positive font status passes
        // through.
        int resultCode;
        MultiPurposeHolder result;
        try {
            result = ChordSegments.fetch(context, fetcher);
        } catch (PackageManager.NameNotFoundException e) {
            return new RunEngineThread(-1);
        }
        int returnCode = result.size;
        FontFileInfo[] fonts = (FontFileInfo[]) result.data;
        if (returnCode == 0) {
            if (fonts == null || fonts.length == 0) {
                resultCode = 1;
            } else {
                resultCode = 0;
                // Stops at the first non-zero font status: statuses [0, 2, -1] give 2, while [0,
                // -4] give -3.
                for (FontFileInfo font : fonts) {
                    int status = font.status;
                    if (status != 0) {
                        if (status < 0) {
                            resultCode = -3;
                        } else {
                            resultCode = status;
                        }
                        break;
                    }
                }
            }
        } else if (returnCode == 1) {
            resultCode = -2;
        } else {
            resultCode = -3;
        }
        if (resultCode != 0) {
            return new RunEngineThread(resultCode);
        }
        typeface = TypefaceBuilder.instance.build(context, fonts, style);
        // A null typeface is reported as -3 and is not cached, so the next call tries again.
        if (typeface == null) {
            return new RunEngineThread(-3);
        }
        typefaceCache.put(query, typeface);
        return new RunEngineThread(typeface);
    }
}
