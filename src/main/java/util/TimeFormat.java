/*
 * Each handler is built lazily by a synchronized getter, and every one except the two on the main
 * looper gets its own new HandlerThread. postToWorker and postToMain append the listener to a
 * public Vector and send a Message while holding the class lock; a QueueHandler later takes the
 * oldest listener from the Vector its queue number selects and hands it the message's what, obj,
 * arg1 and arg2. The pairing holds only because one looper delivers its messages in the order they
 * were sent, and each add happens together with its send. The many overloads and renamed methods
 * for events, durations, toasts and file types all delegate to one method each.
 */
package util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.widget.Toast;

import app.download2.TaskEventListener;
import com.android.billingclient.api.Purchase;
import donate.billing.Order;
import donate.billing.PurchaseDetails;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The app's shared static helpers: time and duration text, dp/sp conversion, toasts, the locale,
 * media file checks, and the message queues that hand work to a listener on a worker thread or
 * back on the main thread. A queued listener is paired with the next message of its handler, so a
 * listener and its message are always added together and in the same order.
 */
public final class TimeFormat {
    // Listeners for messages on the worker thread (postToWorker).
    public static Vector listeners;
    // Listeners for messages on the main thread (postToMain, postEvent, sendEvent, ...).
    public static Vector finishListeners;
    // Listeners for messages of the storage handler (getHandler).
    public static Vector pendingListeners;

    /**
     * A plain handler on the main looper, kept apart from mainQueueHandler, so runnables posted on
     * it never take a listener from finishListeners.
     */
    private static Handler mainHandler;
    /**
     * Once created, each handler is kept for the life of the process; none of the HandlerThreads
     * started for them is ever quit.
     */
    private static Handler mainQueueHandler;
    private static Handler workerQueueHandler;
    private static Handler storageHandler;
    private static Handler backgroundHandler;

    /**
     * Extensions are matched lower-case against extension(); "3gp" is in both the audio and the
     * video list, so such a file passes both checks.
     */
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "flac", "ogg", "opus", "wma", "amr", "3gp", "mid", "midi", "ape", "aiff", "aif"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "mkv", "mov", "avi", "webm", "3gp", "flv", "wmv", "m4v", "ts", "mpeg", "mpg"};
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "webp", "bmp", "heic"};

    private TimeFormat() {
    }

    /** A handler that hands each message to the oldest listener of its queue. */
    private static final class QueueHandler extends Handler {
        /**
         * 0 selects listeners, 1 selects finishListeners, and any other value selects
         * pendingListeners.
         */
        private final int queue;

        QueueHandler(Looper looper, int queue) {
            super(looper);
            this.queue = queue;
        }

        @Override
        public void handleMessage(Message msg) {
            // The Vector is chosen when the message is delivered; if it is still null or already
            // empty, the message is dropped with no listener called.
            Vector q = queue == 0 ? listeners : queue == 1 ? finishListeners : pendingListeners;
            if (q == null || q.isEmpty()) {
                return;
            }
            // A listener that is not a TaskEventListener is still removed, so the listeners queued
            // behind it stay lined up with the later messages.
            Object listener = q.remove(0);
            if (listener instanceof TaskEventListener) {
                try {
                    ((TaskEventListener) listener).onEvent(msg.what, msg.obj, msg.arg1, msg.arg2);
                } catch (Exception e) {
                    // A listener's exception is printed and swallowed, so the looper thread keeps
                    // handling the messages that follow.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * getLooper blocks until the new thread has prepared its looper, so the handler built on it
     * can be used at once.
     */
    private static Looper newLooper(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return thread.getLooper();
    }

    // ---- handlers ----

    public static synchronized Handler getMainHandler() {
        // The getters are static synchronized on the class, so even when several threads race,
        // each handler is created once.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }

    /** A plain handler on a background thread, for posting runnables off the main thread. */
    public static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            backgroundHandler = new Handler(newLooper("TimeFormatBackground"));
        }
        return backgroundHandler;
    }

    /** The worker handler whose messages go to {@link #listeners}. */
    public static synchronized Handler workerHandler() {
        if (workerQueueHandler == null) {
            workerQueueHandler = new QueueHandler(newLooper("TimeFormatWorker"), 0);
        }
        return workerQueueHandler;
    }

    /** The storage handler whose messages go to {@link #pendingListeners}. */
    public static synchronized Handler getHandler() {
        // The post methods here fill only listeners and finishListeners, so every message sent to
        // this handler needs a listener added to pendingListeners first, or it is dropped.
        if (storageHandler == null) {
            storageHandler = new QueueHandler(newLooper("TimeFormatStorage"), 2);
        }
        return storageHandler;
    }

    /**
     * This handler is private and reached only through postToMain, so every message on it has a
     * listener queued with it.
     */
    private static synchronized Handler mainQueue() {
        if (mainQueueHandler == null) {
            mainQueueHandler = new QueueHandler(Looper.getMainLooper(), 1);
        }
        return mainQueueHandler;
    }

    // ---- message queues ----

    public static void postToWorker(TaskEventListener listener, int what, int arg1, int arg2, Object obj) {
        // The add and the send share the class lock, so two threads posting at once cannot queue
        // their listeners in one order and their messages in the other; the nested call to
        // workerHandler() takes the same lock again, which Java allows.
        synchronized (TimeFormat.class) {
            if (listeners == null) {
                listeners = new Vector();
            }
            listeners.add(listener);
            // Message.obtain(handler, what, arg1, arg2, obj) fills the message, and QueueHandler
            // passes these fields on as onEvent(what, obj, arg1, arg2).
            Message.obtain(workerHandler(), what, arg1, arg2, obj).sendToTarget();
        }
    }

    public static void postToMain(TaskEventListener listener, int what, int arg1, int arg2, Object obj) {
        synchronized (TimeFormat.class) {
            if (finishListeners == null) {
                finishListeners = new Vector();
            }
            finishListeners.add(listener);
            Message.obtain(mainQueue(), what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * The overloads below all call the five-argument postToMain, passing 0 for arg1 and arg2 and
     * null for obj where the caller gives none.
     */
    public static void postToMain(TaskEventListener listener, int what, Object obj) {
        postToMain(listener, what, 0, 0, obj);
    }

    public static void dispatch(TaskEventListener listener, int what, Object obj) {
        postToMain(listener, what, 0, 0, obj);
    }

    public static void postEvent(TaskEventListener listener, int what, Object obj) {
        postToMain(listener, what, 0, 0, obj);
    }

    public static void postEvent(TaskEventListener listener, int what) {
        postToMain(listener, what, 0, 0, null);
    }

    public static void sendEvent(TaskEventListener listener, int what, Object obj) {
        postToMain(listener, what, 0, 0, obj);
    }

    public static void sendEvent(TaskEventListener listener, int what) {
        postToMain(listener, what, 0, 0, null);
    }

    public static void sendEventWithData(TaskEventListener listener, int what, Object obj) {
        postToMain(listener, what, 0, 0, obj);
    }

    public static void notifyState(TaskEventListener listener, int what) {
        postToMain(listener, what, 0, 0, null);
    }

    public static void notifyStateChange(TaskEventListener listener, int what, Object obj) {
        postToMain(listener, what, 0, 0, obj);
    }

    public static void sendProgress(TaskEventListener listener, int what, int arg1, int arg2, Object obj) {
        postToMain(listener, what, arg1, arg2, obj);
    }

    public static void postResult(TaskEventListener listener, int what, int arg1, int arg2, Object obj) {
        postToMain(listener, what, arg1, arg2, obj);
    }

    // ---- time text ----

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negative values count as 0. */
    public static String formatTime(long ms) {
        // Worked example: 3,725,999 ms truncates to 3725 s, which is 1 h, 2 min and 5 s, giving
        // "1:02:05"; 65,400 ms is 65 s, giving "01:05".
        long totalSeconds = Math.max(0L, ms) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Below an hour, minutes are padded to two digits; Locale.US keeps the digits ASCII
        // whatever the device language is.
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static String formatTime(int ms) {
        return formatTime((long) ms);
    }

    public static String formatDuration(long ms) {
        return formatTime(ms);
    }

    public static String formatDuration(int ms) {
        return formatTime((long) ms);
    }

    /** The duration of a media file in milliseconds, or 0 when it can't be read. */
    public static long formatDuration(String path) {
        // Unlike the other formatDuration overloads, this one returns the length in milliseconds,
        // not text.
        return getDuration(path);
    }

    public static long getDuration(String path) {
        if (path == null || path.isEmpty()) {
            return 0L;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Network paths use the overload that takes request headers (here an empty map); local
            // files are opened by path.
            if (isNetworkPath(path)) {
                retriever.setDataSource(path, new java.util.HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration gives 0; a value that is not a number throws
            // NumberFormatException, which the catch also turns into 0.
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        } finally {
            // The retriever is released on every path, and an error while releasing is ignored so
            // the value already computed is still returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static long getDurationMs(String path) {
        return getDuration(path);
    }

    public static long readDuration(String path) {
        return getDuration(path);
    }

    // ---- sizes ----

    public static int dpToPx(Context context, float dp) {
        // Rounds by adding 0.5 and truncating: 10 dp at density 2.625 is 26.25 px, and 26.75
        // truncates to 26.
        return (int) (dpToPxFloat(context, dp) + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPxFloat(Context context, int dp) {
        return dpToPxFloat(context, (float) dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, int sp) {
        return spToPx(context, (float) sp);
    }

    // ---- toasts ----

    public static void showToast(Context context, int resId) {
        // With a null context nothing is shown and no exception is thrown.
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    // ---- locale ----

    public static Locale getLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        // From API 24 the first entry of the configuration's LocaleList is used; older versions
        // read the single Configuration.locale.
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static Locale forContext(Context context) {
        return getLocale(context);
    }

    /**
     * android.os.Trace exists from API 18.
     */
    public static boolean isTraceSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    // ---- files ----

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        // A dot that comes before the last slash belongs to a directory name, so "/a.b/file" has
        // no extension; "Track.MP3" gives "mp3", and "song." gives "".
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String ext = extension(name);
        for (String e : extensions) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioFile(String name) {
        return hasExtension(name, AUDIO_EXTENSIONS);
    }

    public static boolean isSupportedAudio(String name) {
        return isAudioFile(name);
    }

    public static boolean isVideoFile(String name) {
        return hasExtension(name, VIDEO_EXTENSIONS);
    }

    public static boolean isSupportedVideo(String name) {
        return isVideoFile(name);
    }

    public static boolean isVideo(String path) {
        return isVideoFile(path);
    }

    public static boolean isMediaFile(String name) {
        return isAudioFile(name) || isVideoFile(name);
    }

    public static boolean isImagePath(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean isNetworkPath(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase(Locale.US);
        return p.startsWith("http://") || p.startsWith("https://") || p.startsWith("rtsp://");
    }

    /**
     * A name that stays the same while the file is unchanged (path, size and modification time),
     * or null when the file does not exist.
     */
    public static Object fileKey(String path) {
        if (path == null) {
            return null;
        }
        // The key is the MD5 of "absolutePath|length|lastModified", so it changes with the path,
        // the size or the time, but not when content changes while both size and time stay the
        // same.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((file.getAbsolutePath() + "|" + file.length() + "|" + file.lastModified()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes to two hex digits, so the 16-byte digest
                // always gives 32 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- audio ----

    /** 200 ms of a 16-bit mono sine tone at 44.1 kHz and the given frequency. */
    public static short[] generateTone(double frequency) {
        // 44100 / 5 = 8820 samples, which is 200 ms; the 0.5 factor caps the peak at about 16383,
        // half of full scale.
        int sampleRate = 44100;
        int count = sampleRate / 5;
        short[] samples = new short[count];
        for (int i = 0; i < count; i++) {
            samples[i] = (short) (Math.sin(2.0 * Math.PI * frequency * i / sampleRate) * 0.5 * Short.MAX_VALUE);
        }
        return samples;
    }

    // ---- billing ----

    /** A Play purchase as the app's Order (its first product is the sku). */
    public static Order toOrder(Purchase purchase) {
        List<String> products = purchase.getProducts();
        // A purchase with no products gets an empty sku, not an exception.
        String sku = products == null || products.isEmpty() ? "" : products.get(0);
        // The purchased flag is true only in the PURCHASED state; a pending purchase maps to
        // false.
        return new Order(sku, purchase.getPurchaseTime(), purchase.getPurchaseToken(),
                purchase.isAutoRenewing(), purchase.isAcknowledged(),
                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED, purchase.getOriginalJson());
    }

    public static List<Order> toOrderList(Order order) {
        // A new mutable list of exactly one element.
        List<Order> list = new ArrayList<>(1);
        list.add(order);
        return list;
    }

    /**
     * The details the plan screen shows for a confirmed order: started at the purchase time,
     * renewing as the order says, payment received (the order is a completed purchase), no
     * special purchase type, acknowledged as the order says; the expiry is unknown (0).
     */
    public static PurchaseDetails toDetails(Order order) {
        PurchaseDetails details = new PurchaseDetails(order.time, 0L, order.renewing,
                order.purchased ? 1 : 0, -1, order.acknowledged ? 1 : 0);
        details.productId = order.sku;
        return details;
    }
}
