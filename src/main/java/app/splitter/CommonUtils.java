package app.splitter;

import android.app.Activity;
import android.net.Uri;

import util.TimeFormat;

/** Small shared helpers of the screens. */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * URLs a web page must not load itself: anything but http(s), about:, data:, file: and
     * javascript: (mail, phone, store and app links).
     */
    public static boolean isSpecialUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "about":
            case "data":
            case "file":
            case "javascript":
                return false;
            default:
                return true;
        }
    }

    /** Runs the action that would follow the placement's ad; no ad loads here, so at once. */
    public static void runAction(Activity activity, String placement, Runnable action) {
        action.run();
    }

    public static String formatTime(long ms) {
        return TimeFormat.formatTime(ms);
    }
}
