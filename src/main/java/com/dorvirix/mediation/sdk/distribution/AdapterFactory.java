/*
 * Creates ad adapters by reflection from a platform number, a position code and an ad type. It
 * caches each one, so repeat calls with the same triple return the first instance created. The
 * platform number maps to a lowercase name, which together with the ad type forms a class name in
 * the adapter package.
 */
package com.dorvirix.mediation.sdk.distribution;

import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public abstract class AdapterFactory {
    public static final SparseArray adapterCache = new SparseArray();
    public static final SparseArray nameById = new SparseArray();
    private static final HashMap<String, AdAdapter> adapterByKey = new HashMap<String, AdAdapter>();

    static {
        nameById.put(104, "admob");
        nameById.put(105, "facebook");
        nameById.put(101, "tencent");
        nameById.put(102, "tiktok");
        nameById.put(103, "iflytek");
        nameById.put(100, "happybee");
        nameById.put(106, "vungle");
        nameById.put(107, "applovin");
        nameById.put(108, "kS");
        nameById.put(109, "pangle");
        nameById.put(122, "reserve");
    }

    /**
     * Uppercases the first character by subtracting 32, which suits lowercase ASCII: "admob"
     * becomes "Admob" and "kS" becomes "KS". An empty string throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String capitalize(String str) {
        char[] chars = str.toCharArray();
        chars[0] = (char) (chars[0] - ' ');
        return String.valueOf(chars);
    }

    public static AdAdapter createAdapter(int platform, String positionCode, String adType) {
        // Lookups use the joined string itself as the key; adapterCache is still filled under the
        // hash of "p1104banner" style strings (position "p1", platform 104, type "banner").
        int hashCode = (positionCode + platform + adType).hashCode();
        String key = positionCode + "|" + platform + "|" + adType;
        SparseArray cache = adapterCache;
        AdAdapter adapter = adapterByKey.get(key);
        // The name lookup runs before the cache check, so an unmapped platform returns null and
        // nothing is created.
        String name = (String) nameById.get(platform);
        if (name == null) {
            AdLog.logError("can not found name for %d", Integer.valueOf(platform));
            return null;
        }
        if (adapter == null) {
            String className;
            // Example: platform 104 with type "feed" gives "Admob" + "Native", so the class loaded
            // is com.dorvirix.mediation.sdk.adapter.AdmobNative. An unknown type leaves the class
            // name empty, so the lookup below fails and null is returned.
            switch (adType) {
                case "fullscreen_video":
                    className = capitalize(name) + "FullScreenVideo";
                    break;
                case "banner":
                    className = capitalize(name) + "Banner";
                    break;
                case "interstitial_full":
                    className = capitalize(name) + "InterstitialFull";
                    break;
                case "splash":
                    className = capitalize(name) + "Splash";
                    break;
                case "feed":
                    className = capitalize(name) + "Native";
                    break;
                case "interstitial":
                    className = capitalize(name) + "Interstitial";
                    break;
                case "feed_express":
                    className = capitalize(name) + "NativeExpress";
                    break;
                case "reward_video":
                    className = capitalize(name) + "RewardVideo";
                    break;
                default:
                    className = "";
            }
            // Adapter classes are resolved by reflection from the platform name and ad type
            try {
                // The adapter class needs an (int, String, String, String) constructor, which
                // receives the platform as id, the platform name, the position code as pid and the
                // ad type.
                Constructor declaredConstructor = Class.forName("com.dorvirix.mediation.sdk.adapter." + className).asSubclass(AdAdapter.class).getDeclaredConstructor(new Class[]{Integer.TYPE, String.class, String.class, String.class});
                declaredConstructor.setAccessible(true);
                adapter = (AdAdapter) declaredConstructor.newInstance(new Object[]{Integer.valueOf(platform), name, positionCode, adType});
            } catch (Exception e) {
                AdLog.logWarningWithException(e, "can not found adapter for <%d, %s, %s>", Integer.valueOf(platform), name, adType);
            }
            // Failed creations are not cached, so a later call for the same triple tries the
            // reflection again.
            if (adapter != null) {
                adapterByKey.put(key, adapter);
                cache.put(hashCode, adapter);
            }
        }
        return adapter;
    }
}
