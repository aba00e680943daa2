/*
 * Decides from Firebase Remote Config whether an ad slot or the splash ad may be shown, using
 * per-day counters kept in the private preferences file "fcg". Each check parses a comma-separated
 * string, "max,every" for a slot or "max,cap,every" for the splash. A missing, empty or
 * wrong-sized value, or any parse error, lets the ad through. The methods only read counters,
 * except that they zero the daily count when the last show time is not today. The in-memory
 * showCount and splashShownCount are compared here but never changed.
 */
package app.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.App;

public final class AdFrequencyGate {

    /**
     * Built once when the class loads, so App.getContext() must already return a context by then
     * or the constructor throws.
     */
    public static final AdFrequencyGate instance = new AdFrequencyGate();

    public final SharedPreferences prefs;

    public int showCount = 0;

    public int splashShownCount = 0;

    public AdFrequencyGate() {
        prefs = App.getContext().getSharedPreferences("fcg", Context.MODE_PRIVATE);
    }

    public boolean shouldShowAd(String tag) {
        String value = RemoteConfigHolder.config.remoteConfig.getString("ad_t_" + tag);
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        String[] strs = value.split(",");
        if (strs.length != 2) {
            return true;
        }
        try {
            int frequency = Integer.parseInt(strs[0]); // 每天最多几次，0 不下发，-1 不限
            // -1 becomes Integer.MAX_VALUE, so the daily-limit test below always passes.
            if (frequency == -1) {
                frequency = Integer.MAX_VALUE;
            } else if (frequency == 0) {
                return false;
            }
            int every = Integer.parseInt(strs[1]); // 每N次下发
            String key = "day_" + tag + "_p_times";
            long lastTime = prefs.getLong("last_" + tag + "_show_time", 0L);
            // The default 0 is the epoch, which is never today, so a slot that was never shown
            // starts as a fresh day.
            boolean sameDay = DateUtils.isToday(lastTime);
            // 判断频率
            int times;
            if (sameDay) {
                // On the same day a missing count reads as 1, so a daily max of 1 then blocks the
                // ad.
                times = prefs.getInt(key, 1);
            } else {
                prefs.edit().putInt(key, 0).apply();
                times = 0;
            }
            if (times < frequency) {
                String key2 = "day_" + tag + "_v_times";
                times = prefs.getInt(key2, 0);
                // Example "3,2": with fewer than 3 shows today, a view count of 4 gives 4 % 2 == 0
                // and shows, while 5 does not. An every of 0 throws ArithmeticException, which is
                // caught below and returns true.
                return (times % every) == 0;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean shouldShowSplash() {
        String value = RemoteConfigHolder.config.remoteConfig.getString("ad_t_vremover_splash");
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        String[] strs = value.split(",");
        if (strs.length != 3) {
            return true;
        }
        try {
            int frequency = Integer.parseInt(strs[0]); // 每天最多几次，0 不下发，-1 不限
            if (frequency == -1) {
                frequency = Integer.MAX_VALUE;
            } else if (frequency == 0) {
                return false;
            }
            int splashCount = Integer.parseInt(strs[1]);
            if (splashCount == -1) {
                splashCount = Integer.MAX_VALUE;
            } else if (splashCount == 0) {
                return false;
            }
            // Example "5,2,3": once two splashes are counted in memory the splash is refused.
            // Otherwise showCount must be below 2 and a multiple of 3, so only 0 passes.
            if (splashShownCount >= splashCount) {
                return false;
            }
            int every = Integer.parseInt(strs[2]); // 每N次下发
            String key = "day_vremover_splash_p_times";
            long lastTime = prefs.getLong("last_vremover_splash_show_time", 0L);
            boolean sameDay = DateUtils.isToday(lastTime);
            // 判断频率
            int times;
            if (sameDay) {
                times = prefs.getInt(key, 1);
            } else {
                prefs.edit().putInt(key, 0).apply();
                times = 0;
            }
            if (times < frequency) {
                if (showCount < splashCount) {
                    return (showCount % every) == 0;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}
