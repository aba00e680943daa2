package audio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.billing.BillingManager;
import app.message.MessageContent;
import app.message.MessageEnvelope;
import app.message.MessageHeader;
import app.message.MessageInfo;
import com.dorvirix.android.donate.vo.TimeUnit;
import donate.billing.Feature;
import donate.billing.Order;
import donate.billing.Sku;
import skus.SkuConstants;

/**
 * App-wide state: the billing manager, the purchase state kept in prefs, the stem model tables and
 * small PCM/format helpers. The purchase state is written only by the purchase sync and the server
 * confirmation, so without a confirmed purchase every pro check answers false.
 */
public final class AppSdkCore {
    private static final String PREFS = "app_sdk_core";
    private static final String K_PAID = "k_paid";
    private static final String K_PAID_TIME = "k_paid_time";
    private static final String K_ACK_TIME = "k_ack_time";

    public static SharedPreferences prefs;
    public static SharedPreferences sharedPrefs;
    public static BillingManager billingManager;
    public static BillingManager client;
    private static Context appContext;

    private AppSdkCore() {
    }

    /**
     * Opens the prefs and connects the billing manager once per application; later calls do
     * nothing.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == app) {
            return;
        }
        appContext = app;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sharedPrefs = prefs;
        billingManager = new BillingManager(appContext);
        client = billingManager;
        billingManager.connect();
    }

    public static boolean isSubscribed() {
        return prefs != null && prefs.getBoolean(K_PAID, false);
    }

    public static boolean isPremium() {
        return isSubscribed();
    }

    public static boolean isPro() {
        return isSubscribed();
    }

    /** Recording at 96k/128k is a pro feature. */
    public static boolean allowsHighSampleRate() {
        return isPremium();
    }

    public static boolean supportsHighSampleRates() {
        return allowsHighSampleRate();
    }

    /** The download folder of the music library is offered once the app state is set up. */
    public static boolean isSdkAvailable() {
        return appContext != null;
    }

    /** Stores the purchase state: time -1 and false when no purchase is left. */
    public static void saveState(long time, boolean paid) {
        if (prefs == null) return;
        prefs.edit().putBoolean(K_PAID, paid).putLong(K_PAID_TIME, time).apply();
    }

    /** Called with the result of the server confirmation of a purchase. */
    public static void setAckTime(long time, boolean paid) {
        if (prefs == null) return;
        prefs.edit().putLong(K_ACK_TIME, time).putBoolean(K_PAID, paid).apply();
    }

    /** Remembers (or, with nulls, forgets) the last one-time order, for its cancel confirmation. */
    public static void setUid(String token, String sku) {
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (token == null) editor.remove("inapp_order_token"); else editor.putString("inapp_order_token", token);
        if (sku == null) editor.remove("inapp_sku"); else editor.putString("inapp_sku", sku);
        editor.apply();
    }

    public static void consumeToken(String sku, String token) {
        setUid(token, sku);
    }

    /** The Sku of an order among the app's SKU lists, or null. */
    public static Sku findSku(Object purchase) {
        String id = purchase instanceof Order ? ((Order) purchase).sku : purchase instanceof String ? (String) purchase : null;
        if (id == null) return null;
        for (Sku sku : allSkus()) {
            if (sku.id.equals(id)) return sku;
        }
        return null;
    }

    /**
     * A purchased SKU that is not in the app's lists but was offered by a limited sale (its ids are
     * kept in the prefs donate_ls_l_skus / donate_ls_s_skus), or null.
     */
    public static Sku pickOtherSku(List<Order> orders) {
        if (prefs == null || orders == null) return null;
        for (Order order : orders) {
            if (findSku(order.sku) != null) continue;
            if (listed("donate_ls_l_skus", order.sku)) {
                return new Sku(order.sku, 0, TimeUnit.NONE, false, true, false, false);
            }
            if (listed("donate_ls_s_skus", order.sku)) {
                return new Sku(order.sku, 12, TimeUnit.YEAR, true, true, false, false);
            }
        }
        return null;
    }

    /** Whether id is in the comma-joined id list stored under key. */
    private static boolean listed(String key, String id) {
        String ids = prefs.getString(key, "");
        return ids != null && !ids.isEmpty() && java.util.Arrays.asList(ids.split(",")).contains(id);
    }

    private static List<Sku> allSkus() {
        ArrayList<Sku> list = new ArrayList<>(SkuConstants.proSkus);
        list.addAll(SkuConstants.guideSkus);
        return list;
    }

    /** Features shown after the fixed ones on the paywalls; none beyond those. */
    public static List<Feature> getExtraFeatures() {
        return new ArrayList<>();
    }

    /** A push message's data as an envelope, or null without a type. */
    public static MessageEnvelope parseEnvelope(Object data) {
        if (!(data instanceof Map)) return null;
        Map map = (Map) data;
        Object type = map.get("type");
        if (type == null || TextUtils.isEmpty(type.toString())) return null;
        MessageEnvelope env = new MessageEnvelope();
        env.header = new MessageHeader();
        env.header.type = type.toString();
        env.header.attributes = new HashMap(map);
        env.info = new MessageInfo();
        env.info.type = env.header.type;
        env.info.id = toInt(map.get("id"));
        env.info.typeId = toInt(map.get("type_id"));
        env.info.realTime = "1".equals(String.valueOf(map.get("real_time"))) || "true".equals(String.valueOf(map.get("real_time")));
        env.info.expirePoint = toLong(map.get("expire_point"));
        env.body = parseContent(map.get("scm.notification"));
        return env;
    }

    /**
     * The notification part of a push message (the "scm.notification" JSON, with the
     * MessageContent fields in snake case), or null when the message has none.
     */
    private static MessageContent parseContent(Object json) {
        if (json == null || TextUtils.isEmpty(json.toString())) return null;
        try {
            org.json.JSONObject o = new org.json.JSONObject(json.toString());
            MessageContent c = new MessageContent();
            c.title = o.optString("title", null);
            c.text = o.optString("text", null);
            c.bigText = o.optString("big_text", null);
            c.clickAction = o.optInt("click_action");
            c.action = o.optString("action", android.content.Intent.ACTION_VIEW);
            c.link = o.optString("link", null);
            c.group = o.optString("group", null);
            c.style = o.optInt("style");
            c.priority = o.optInt("priority");
            org.json.JSONArray vibrate = o.optJSONArray("vibrate");
            if (vibrate != null) {
                c.vibrate = new long[vibrate.length()];
                for (int i = 0; i < vibrate.length(); i++) c.vibrate[i] = vibrate.optLong(i);
            }
            c.number = o.optInt("number");
            c.sound = o.optBoolean("sound");
            c.pictureType = o.optInt("picture_type");
            c.pictureUrl = o.optString("picture_url", null);
            c.startPoint = o.optInt("start_point");
            c.duration = o.optInt("duration");
            return c;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private static int toInt(Object o) {
        return (int) toLong(o);
    }

    private static long toLong(Object o) {
        try {
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Stem tables. Track types: 1 vocals, 2 accompaniment, 3 drums, 4 bass, 5 piano, 6 other.
    // Stem types: 2 accompaniment only, 3 vocals + accompaniment, 4 and 5 the 4- and 5-stem models.

    public static int[] getTrackTypes(int stemType) {
        switch (stemType) {
            case 2:
                return new int[]{2};
            case 4:
                return new int[]{1, 3, 4, 6};
            case 5:
                return new int[]{1, 3, 4, 5, 6};
            default:
                return new int[]{1, 2};
        }
    }

    public static int[] getTrackCodes(int stemType) {
        return getTrackTypes(stemType);
    }

    public static int[] tracksForTask(int stemType) {
        return getTrackTypes(stemType);
    }

    /** The separation model that a stem type runs. */
    public static String getStemKey(int stemType) {
        switch (stemType) {
            case 4:
                return "4stems";
            case 5:
                return "5stems";
            default:
                return "2stems";
        }
    }

    /** For each shown track, the model outputs that are summed into it. */
    public static int[][] getStemLayout(int stemType) {
        switch (stemType) {
            case 2:
                return new int[][]{{1}};
            case 4:
                return new int[][]{{0}, {1}, {2}, {3}};
            case 5:
                return new int[][]{{0}, {1}, {2}, {3}, {4}};
            default:
                return new int[][]{{0}, {1}};
        }
    }

    /** Frames read per chunk by the preview: 5 s at 44.1 kHz on large heaps, else 2 s. */
    public static int getBufferFrames(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am != null ? am.getMemoryClass() : 0;
        return 44100 * (memoryClass >= 256 ? 5 : 2);
    }

    // 16-bit little-endian PCM helpers

    public static short toShort(byte high, byte low) {
        return (short) (((high & 0xff) << 8) | (low & 0xff));
    }

    public static void putShort(short value, byte[] dst, int offset) {
        dst[offset] = (byte) (value & 0xff);
        dst[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    public static void writeShort(short value, byte[] dst, int offset) {
        putShort(value, dst, offset);
    }

    /** Milliseconds as m:ss. */
    public static String formatTime(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static String formatDuration(long ms) {
        long s = Math.max(0, ms) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
