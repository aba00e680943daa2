/*
 * Runnable that updates per-placement daily counters in the preferences of
 * AdFrequencyGate.instance. Kind 0 bumps only the view counter and does nothing when ads are
 * disabled. Any other kind bumps both the shown and view counters and stamps the last show time,
 * regardless of the ads setting. Each counter starts from 0 when missing, so a first run stores 1,
 * and a stored 3 becomes 4.
 */
package app.ads;

import android.content.SharedPreferences;

import app.firebase.AdFrequencyGate;
import app.splitter.CloseableKt;
import text.Strings;

public final class ImpressionRecorder implements Runnable {
    public final int kind;

    public final String placement;

    public ImpressionRecorder(String placement, int kind) {
        this.kind=kind;
        this.placement = placement;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // 仅递增该广告位当日的 v_times 计数
                if (!CloseableKt.isAdsDisabled()) {
                    SharedPreferences prefs = AdFrequencyGate.instance.prefs;
                    SharedPreferences.Editor editor = prefs.edit();
                    int viewTimes = prefs.getInt("day_" + placement + "_v_times", 0);
                    editor.putInt(Strings.concat("day_", placement, "_v_times"), viewTimes + 1);
                    // apply() queues the write to disk asynchronously, so run() never blocks on
                    // storage.
                    editor.apply();
                }
                break;
            default: {
                // 记录展示时间，并递增当日 p_times 与 v_times 计数
                SharedPreferences prefs = AdFrequencyGate.instance.prefs;
                SharedPreferences.Editor editor = prefs.edit();
                int shownTimes = prefs.getInt("day_" + placement + "_p_times", 0);
                int viewTimes = prefs.getInt("day_" + placement + "_v_times", 0);
                editor.putLong(Strings.concat("last_", placement, "_show_time"), System.currentTimeMillis())
                        .putInt(Strings.concat("day_", placement, "_p_times"), shownTimes + 1)
                        .putInt(Strings.concat("day_", placement, "_v_times"), viewTimes + 1);
                editor.apply();
                break;
            }
        }

    }
}
