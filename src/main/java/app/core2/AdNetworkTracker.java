/*
 * Serves several unrelated roles, chosen by the constructor that builds it, and reuses the four
 * fields data, cache, effect and status differently in each. As an ad tracker it takes
 * EventListener2 callbacks and keeps one AdState per ad id in the data map, from the start of
 * tracking through load and fill. It then removes that entry and logs one "ad_analytics" bundle
 * with timings and the network type. As a loudness controller it attaches a LoudnessEnhancer to
 * the PlaybackStateHandler's audio session and applies the gain held in status. It can instead
 * hold a radix-2 FFT's tables, or a capacity and deque for a blocking wait.
 */
package app.core2;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.ads.AdState;
import app.ads2.HashCombiner;
import effects.LoudnessStatusCallback;
import app.analytics.AnalyticsLogger;
import app.events.EventCallbacks;
import app.media2.AppInfo;
import media.player.PlaybackStateHandler;

import com.dorvirix.mediation.sdk.distribution.AdAdapter;

import listener.AdError;
import listener.EventListener2;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

public final class AdNetworkTracker implements EventListener2 {
    public static AdNetworkTracker instance;
    /**
     * Holds a HashMap from ad id to AdState in the ad role, the bit-reversal table for the FFT,
     * the PlaybackStateHandler in the loudness role, and an ArrayDeque in the deque role.
     */
    public final Object data;
    /**
     * Holds the ids whose pre_load is reported as -1 in the ad role, the cosine table for the FFT,
     * and the monitor that waitForSlot waits on in the deque role.
     */
    public Object cache;
    /**
     * Holds the ids that recordFilled does not report at once in the ad role and the sine table
     * for the FFT. In the loudness role it holds the LoudnessEnhancer, which stays null until one
     * is created and returns to null after a failure.
     */
    public Object effect;
    /**
     * Holds the cached network code in the ad role (0 until detected), the transform length for
     * the FFT, the last requested gain in the loudness role, and the capacity in the deque role.
     */
    public int status;

    /**
     * Stores the given values as they are, with no checks.
     */
    public AdNetworkTracker(int status, String str, ArrayList arrayList, ArrayList arrayList2) {
        this.status = status;
        this.effect = str;
        this.data = arrayList;
        this.cache = arrayList2;
    }

    /**
     * The byte is ignored and only tells this overload apart. Type 5 builds the loudness role and
     * links the new handler back to this object through effectHolder. Any other type builds the ad
     * tracker, where "vremover_splash" is both preloaded and held back from immediate reporting,
     * and "vremover_incentive" is only preloaded.
     */
    public AdNetworkTracker(byte unused, int type) {
        switch (type) {
            case 5:
                PlaybackStateHandler handler = new PlaybackStateHandler();
                this.data = handler;
                handler.effectHolder = this;
                return;
            default:
                this.data = new HashMap();
                HashSet hashSet = new HashSet();
                this.cache = hashSet;
                HashSet hashSet2 = new HashSet();
                this.effect = hashSet2;
                this.status = 0;
                hashSet.add("vremover_splash");
                hashSet.add("vremover_incentive");
                hashSet2.add("vremover_splash");
                return;
        }
    }

    /**
     * Type 6 builds FFT tables for size points. Any other type sets up the bounded deque with
     * capacity size and two fresh monitor objects.
     */
    public AdNetworkTracker(int size, int type) {
        switch (type) {
            case 6:
                // bitCount is 1 only for powers of two, so 0 and sizes such as 12 are rejected
                // before any table is built.
                if (Integer.bitCount(size) != 1) {
                    throw new IllegalArgumentException(HashCombiner.concat(size, "FFT length must be a power of two: "));
                }
                this.status = size;
                // For a power of two the trailing-zero count is log2(size), so 8 gives 3.
                int bits = Integer.numberOfTrailingZeros(size);
                // Bit-reversal permutation table.
                this.data = new int[size];
                for (int index = 0; index < size; index++) {
                    int reversed = 0;
                    // Mirrors the low bits of index: for size 8, index 1 (001) becomes 4 (100) and
                    // index 3 (011) becomes 6 (110).
                    for (int bit = 0; bit < bits; bit++) {
                        if ((index & (1 << bit)) != 0) {
                            reversed |= 1 << ((bits - 1) - bit);
                        }
                    }
                    ((int[]) this.data)[index] = reversed;
                }
                // Twiddle factors: cosines in cache, sines in effect.
                int half = size / 2;
                this.cache = new float[half];
                this.effect = new float[half];
                for (int k = 0; k < half; k++) {
                    // The angle is -2πk/size, so for size 8 and k=1 the stored pair is cos 0.7071
                    // and sin -0.7071. The butterflies only need half the circle.
                    double angle = (k * (-6.283185307179586d)) / size;
                    ((float[]) this.cache)[k] = (float) Math.cos(angle);
                    ((float[]) this.effect)[k] = (float) Math.sin(angle);
                }
                return;
            default:
                this.status = size;
                this.data = new ArrayDeque(size);
                this.effect = new Object();
                this.cache = new Object();
                return;
        }
    }

    /**
     * Waits on cache while the deque holds status items and returns at once otherwise.
     */
    public final void waitForSlot() throws InterruptedException {
        // The loop rechecks the size after each wake, so a spurious wakeup, or a notify while the
        // deque is still full, keeps it waiting. It relies on a notify on this same cache object.
        Object obj = this.cache;
        synchronized (obj) {
            while (((ArrayDeque) this.data).size() == this.status) {
                obj.wait();
            }
        }
    }

    /**
     * Records the load outcome (1 success, 2 failure) for an ad still in stage 0 and turns
     * timePoint from the start timestamp into elapsed milliseconds. Unknown ids and ads already
     * filled are ignored. For a start at 10000 ms and a call at 11500 ms, timePoint becomes 1500.
     */
    public final void recordLoadResult(String str, boolean success) {
        AdState adState = (AdState) ((HashMap) this.data).get(str);
        if (adState != null && adState.stage == 0) {
            adState.status = success ? 1 : 2;
            adState.timePoint = SystemClock.uptimeMillis() - adState.timePoint;
        }
    }

    /**
     * Moves a stage-0 ad to stage 1 with its adapter name and outcome, and measures elapsed time
     * only if recordLoadResult has not done so already. Unless the id is in the held-back set, the
     * ad is reported at once with -1 for init and timeout times. That report runs even when the ad
     * was not in stage 0, and sendAdAnalytics does nothing for an untracked id.
     */
    public final void recordFilled(String str, String adapterName, boolean success) {
        AdState adState = (AdState) ((HashMap) this.data).get(str);
        if (adState != null && adState.stage == 0) {
            if (adState.status == 0) {
                adState.timePoint = SystemClock.uptimeMillis() - adState.timePoint;
            }
            adState.adapterName = adapterName;
            adState.stage = 1;
            adState.status = !success ? 2 : 1;
        }
        if (!((HashSet) this.effect).contains(str)) {
            sendAdAnalytics(-1, -1, str);
        }
    }

    /** The name IncentiveDismissListener reports under; the same as sendAdAnalytics. */
    public final void recordEvent(int initTime, int loadTimeout, String str) {
        sendAdAnalytics(initTime, loadTimeout, str);
    }

    /**
     * Skips null ids and ids that are not tracked. Removing the entry means each tracking run is
     * reported at most once, and a later onAdClosed starts a fresh run.
     */
    public final void sendAdAnalytics(int initTime, int loadTimeout, String str) {
        if (str == null) {
            return;
        }
        AdState state = (AdState) ((HashMap) this.data).remove(str);
        if (state == null) {
            return;
        }
        boolean preloaded = ((HashSet) this.cache).contains(str);
        // An ad with no outcome yet is timed up to this report.
        if (state.stage == 0 && state.status == 0) {
            state.timePoint = SystemClock.uptimeMillis() - state.timePoint;
        }
        int loadTime = (int) state.timePoint;
        // Preloaded ids report -1 here in place of their load time.
        int preLoad = preloaded ? -1 : loadTime;
        AnalyticsLogger analyticsLogger = EventCallbacks.defaultCallback;
        String adapterName = state.adapterName;
        int stage = state.stage;
        int loadStatus = state.status;
        // The network type is detected once: 16 wifi, 1-4 mobile 2G-5G, 0 unknown.
        if (this.status == 0) {
            // "connectivity" is the connectivity service name. A null manager, or no connected
            // active network, leaves the code at 0.
            ConnectivityManager connectivityManager = (ConnectivityManager) AppInfo.INSTANCE.getContext().getSystemService("connectivity");
            int networkType = 0;
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    if (activeNetworkInfo.getType() == 1) {
                        networkType = 16;
                    } else if (activeNetworkInfo.getType() == 0) {
                        switch (activeNetworkInfo.getSubtype()) {
                            case 1:
                            case 2:
                            case 4:
                            case 7:
                            case 11:
                            case 16:
                                networkType = 1;
                                break;
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                            case 10:
                            case 12:
                            case 14:
                            case 15:
                            case 17:
                                networkType = 2;
                                break;
                            case 13:
                            case 18:
                            case 19:
                                networkType = 3;
                                break;
                            case 20:
                                networkType = 4;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            this.status = networkType;
        }
        int network = this.status;
        Bundle bundle = new Bundle();
        bundle.putString("ad_id", str);
        bundle.putString("ad_provider", adapterName);
        // Stage 1 and stage 0 get different labels, and below, status 1 gets one label while 0 or
        // 2 gets the other.
        if (stage == 1) {
            bundle.putString("stage", "展示");
        } else {
            bundle.putString("stage", "填充");
        }
        if (loadStatus == 1) {
            bundle.putString("status", "成功");
        } else {
            bundle.putString("status", "失败");
        }
        // Converts milliseconds to seconds with two decimals in the English locale, so 1234
        // becomes "1.23s" and -1 becomes "-0.00s".
        bundle.putString("load_time", String.format(Locale.ENGLISH, "%.2fs", Float.valueOf(loadTime / 1000.0f)));
        bundle.putString("load_timeout", String.format(Locale.ENGLISH, "%.2fs", Float.valueOf(loadTimeout / 1000.0f)));
        if (network == 16) {
            bundle.putString("network", "wifi");
        } else if (network == 4) {
            bundle.putString("network", "5G");
        } else if (network == 3) {
            bundle.putString("network", "4G");
        } else if (network == 2) {
            bundle.putString("network", "3G");
        } else if (network == 1) {
            bundle.putString("network", "2G");
        } else {
            bundle.putString("network", "unknown");
        }
        bundle.putString("init_time", String.format(Locale.ENGLISH, "%.2fs", Float.valueOf(initTime / 1000.0f)));
        bundle.putString("pre_load", String.format(Locale.ENGLISH, "%.2fs", Float.valueOf(preLoad / 1000.0f)));
        analyticsLogger.logEvent("ad_analytics", bundle);
    }

    @Override
    public final void onAdClicked(String str) {
    }

    @Override
    public final void onAdClosed(String str) {
        // Starts tracking an ad id at this moment. If the id is already tracked, the first start
        // time is kept.
        if (((AdState) ((HashMap) this.data).get(str)) == null) {
            AdState adState = new AdState();
            adState.timePoint = -1L;
            adState.stage = 0;
            adState.status = 0;
            ((HashMap) this.data).put(str, adState);
            adState.stage = 0;
            adState.status = 0;
            // timePoint holds the start timestamp until a record method or the report replaces it
            // with the elapsed time.
            adState.timePoint = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void onAdDismissed(String str) {
    }

    @Override
    public final void onAdError(AdAdapter adapter, String str) {
        // Counts as a successful fill, with the adapter's name as the provider.
        recordFilled(str, adapter.getName(), true);
    }

    @Override
    public final void onAdLoadFailed(int code, String str, String message) {
        // Records a load failure; the code and message are not kept.
        recordLoadResult(str, false);
    }

    @Override
    public final void onAdLoaded(String str, AdError adError) {
    }

    @Override
    public final void onAdOpened(String str) {
        // Records a successful load.
        recordLoadResult(str, true);
    }

    @Override
    public final void onAdReward(String str, String extra) {
        // Records a failed fill with no provider name.
        recordFilled(str, null, false);
    }

    @Override
    public final void onAdShowFailed(int code, String str, String message) {
    }

    /**
     * Keeps the gain in status even when no enhancer exists yet or the enhancer is disabled; the
     * gain reaches the effect only while it is enabled. LoudnessEnhancer takes its target gain in
     * millibels. Any exception drops the enhancer so that enableLoudnessEnhancer can make a new
     * one.
     */
    public final void setLoudnessGain(int gain) {
        this.status = gain;
        LoudnessEnhancer le = (LoudnessEnhancer) this.effect;
        if (le == null) {
            return;
        }
        try {
            if (le.getEnabled()) {
                ((LoudnessEnhancer) this.effect).setTargetGain(gain);
            }
        } catch (Exception e) {
            this.effect = null;
        }
    }

    /**
     * Does nothing while an enhancer exists. Otherwise it opens one on the audio session of the
     * handler's player, enables it and registers LoudnessStatusCallback. If any step throws,
     * effect returns to null and a later call tries again.
     */
    public final void enableLoudnessEnhancer() {
        if (this.effect == null) {
            try {
                int audioSessionId = ((PlaybackStateHandler) this.data).player.player.getAudioSessionId();
                LoudnessEnhancer loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                this.effect = loudnessEnhancer;
                loudnessEnhancer.setEnabled(true);
                ((LoudnessEnhancer) this.effect).setEnableStatusListener(new LoudnessStatusCallback(this, 0));
            } catch (Exception e) {
                this.effect = null;
            }
        }
    }

    /**
     * Runs an in-place iterative radix-2 transform of size complex points stored interleaved, with
     * the real part at 2i and the imaginary part at 2i+1, so values needs at least 2*size floats.
     * The inverse uses conjugate twiddles and applies no 1/size scaling, so a forward pass
     * followed by an inverse returns the inputs multiplied by size.
     */
    public final void transform(float[] values, boolean inverse) {
        int size = this.status;
        int index = 0;
        while (index < size) {
            int swapIndex = ((int[]) this.data)[index];
            // Swapping only when swapIndex is larger touches each pair once, since swapping from
            // both ends would undo it. Indices that map to themselves stay where they are.
            if (swapIndex > index) {
                int first = index * 2;
                float real = values[first];
                int second = swapIndex * 2;
                values[first] = values[second];
                values[second] = real;
                int firstImag = first + 1;
                float imag = values[firstImag];
                int secondImag = second + 1;
                values[firstImag] = values[secondImag];
                values[secondImag] = imag;
            }
            index++;
        }
        // Each pass merges transforms of length half into transforms of length blockSize. step
        // spreads the size-based tables over the block, so for size 8 and blockSize 4 the twiddles
        // used are indices 0 and 2.
        for (int blockSize = 2; blockSize <= size; blockSize <<= 1) {
            int half = blockSize >> 1;
            int step = size / blockSize;
            for (int start = 0; start < size; start += blockSize) {
                int twiddle = 0;
                for (int k = start; k < start + half; k++) {
                    float cos = ((float[]) this.cache)[twiddle];
                    float sin = inverse ? -((float[]) this.effect)[twiddle] : ((float[]) this.effect)[twiddle];
                    int top = k * 2;
                    int bottom = (k + half) * 2;
                    float bottomReal = values[bottom];
                    int bottomImagIndex = bottom + 1;
                    float bottomImag = values[bottomImagIndex];
                    // Computes the complex product of the twiddle and the bottom value. Top
                    // becomes top plus the product and bottom becomes top minus the product, and
                    // top is read before it is overwritten.
                    float productReal = cos * bottomReal - sin * bottomImag;
                    float productImag = sin * bottomReal + cos * bottomImag;
                    values[bottom] = values[top] - productReal;
                    int topImagIndex = top + 1;
                    values[bottomImagIndex] = values[topImagIndex] - productImag;
                    values[top] = values[top] + productReal;
                    values[topImagIndex] = values[topImagIndex] + productImag;
                    twiddle += step;
                }
            }
        }
    }
}
