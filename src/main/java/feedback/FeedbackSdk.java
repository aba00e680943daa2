package feedback;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * The feedback library's settings, filled once by the app at start: where feedback goes
 * (baseUrl, appCode) and who sends it (user id, locale, channel, version). initialize keeps a
 * context for the library's screens when the app has not set one yet.
 */
public final class FeedbackSdk {
    private static final FeedbackSdk INSTANCE = new FeedbackSdk();

    public SoftReference<Context> contextRef;
    public String baseUrl;
    public String appCode;
    public String userId;
    public Locale locale;
    public String channel;
    public int versionCode;
    public String versionName;
    // Where feedback with attachments is kept before it is sent.
    public java.io.File feedbackDir;
    // Whether feedback written offline still waits to be posted.
    public boolean hasUnpostedFeedback;

    private FeedbackSdk() {
    }

    public static FeedbackSdk getInstance() {
        return INSTANCE;
    }

    public static void initialize(Context context) {
        FeedbackSdk sdk = INSTANCE;
        if (context != null && (sdk.contextRef == null || sdk.contextRef.get() == null)) {
            sdk.contextRef = new SoftReference<>(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        if (sdk.locale == null && context != null) {
            sdk.locale = util.TimeFormat.getLocale(context);
        }
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }
}
