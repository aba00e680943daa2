package util;

import android.os.Handler;

/**
 * Time text, media duration and the main-thread handler for the media player views; the same
 * helpers as {@link TimeFormat}.
 */
public final class MainUtil {

    private MainUtil() {
    }

    public static String formatTime(long ms) {
        return TimeFormat.formatTime(ms);
    }

    /** Duration of the media at path in ms, 0 when it can't be read. */
    public static long getMediaDuration(String path) {
        return TimeFormat.getDuration(path);
    }

    public static Handler mainHandler() {
        return TimeFormat.mainHandler();
    }
}
