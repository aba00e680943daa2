package app.ui.listener

import app.core.MathUtils
import app.dispatch.SwitchRunnable
import app.pitch.CachedCurve
import app.pitch.LocalStore
import com.applovin.impl.sdk.EventServiceImpl
import com.applovin.impl.v2_2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdExpirationListener
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.metadata.EventMetadata
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.vungle.ads.internal.network.f_2
import com.vungle.ads.internal.network.g_2
import java.io.File
import kotlin.jvm.internal.Ref
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

class KaraokeTask : Runnable {
    /**
     * The arguments are untyped, and run casts them by kind, so a wrong type only fails when run
     * executes.
     */
    constructor(arg1: Any?, arg2: Any?, arg3: Any?, flag: Boolean, kind: Int) : super() {
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
        this.flag = flag
        this.kind = kind
    }

    val kind: Int
    val flag: Boolean
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?

    private fun run2() {
        // Kind 0 extracts the pitch curve of file. It reuses and updates the curve cached in store
        // under the activity's pitch cache path.
        val activity = arg1 as KaraokeActivity
        val file = arg2 as File
        val store = arg3 as LocalStore?
        val fullyComplete = flag

        val cachePath = activity.pitchCachePath
        // An empty cache path turns caching off: track stays null, so every store step is skipped.
        val track: String? = if (cachePath.length > 0) cachePath else null

        val cached: MutableList<Float> = ArrayList()
        val completed = Ref.LongRef()
        val frameCount = Ref.IntRef()
        val silentFrames = Ref.IntRef()

        try {
            var reuseFrom = 0L
            if (store != null && track != null) {
                // A failing cache read counts as no cached curve.
                val partial = runCatching { store.load(track) }.getOrNull()
                // Only a non-empty cached curve is reused. The UI gets a copy, so later changes to
                // cached don't reach it.
                if (partial != null && !partial.curve.isEmpty()) {
                    cached.addAll(partial.curve)
                    completed.element = partial.completedMs
                    activity.runOnUiThread(
                        SwitchRunnable(19, activity, ArrayList(cached)),
                    )
                    // A fully complete curve skips extraction altogether. The finally block still
                    // runs after this return.
                    if (partial.fullyComplete) {
                        activity.recordedMs = activity.durationMs.toLong()
                        return
                    }
                    activity.recordedMs = partial.completedMs
                    // Extraction resumes where the partial curve ended, e.g. 30000 ms into a
                    // 180000 ms track.
                    reuseFrom = partial.completedMs
                }
            }

            val success = activity.tuner.extract(
                file, activity.durationMs, reuseFrom,
                MultiFunction(activity, 0), KaraokeSupplier(activity, 8),
                PointsCollector(cached, completed, activity, frameCount, fullyComplete, store, track, silentFrames),
            )

            // On success the curve is stored as complete over the whole duration and committed
            // under MathUtils.keyFor(track). On failure, what was collected is stored with its
            // completed time, so a later run can resume from it.
            if (success) {
                if (store != null && track != null) {
                    store.save(
                        track,
                        CachedCurve(
                            activity.durationMs.toLong(), true, ArrayList(cached),
                        ),
                    )
                    store.commit(MathUtils.keyFor(track))
                }
            } else if (store != null && track != null) {
                store.save(
                    track,
                    CachedCurve(completed.element, false, ArrayList(cached)),
                )
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // After an exception, a non-empty partial curve is saved if possible. A failing save
            // is ignored, so nothing escapes the catch.
            if (store != null && track != null && !cached.isEmpty()) {
                try {
                    store.save(
                        track,
                        CachedCurve(completed.element, false, ArrayList(cached)),
                    )
                } catch (ignored: Throwable) {
                }
            }
        } finally {
            // Runs on every path, including the early return: it marks the whole duration as
            // recorded and notifies the UI thread.
            activity.recordedMs = activity.durationMs.toLong()
            activity.noAudioSource = true
            activity.runOnUiThread(ActivityRunnable(activity, 0))
        }
    }

    override fun run() {
        // Kinds 1 to 8 and the default pass the stored arguments on to another call, cast to the
        // types that kind expects. The flag goes through unchanged.
        when (kind) {
            0 -> {
                run2()
            }

            1 -> {
                val place: String = arg2 as String
                val p2: Map<String, Any?> = arg3 as Map<String, Any?>
                val flag1: Boolean = flag
                EventServiceImpl.a(
                    (arg1 as EventServiceImpl),
                    place,
                    p2,
                    flag1,
                )
            }

            2 -> {
                val listener = arg1 as MaxAdListener
                val ad = arg2 as MaxAd
                val reward = arg3 as MaxReward
                val flag1 = flag
                v2_2.o(
                    flag1,
                    listener,
                    ad,
                    reward,
                )
            }

            3 -> {
                val listener = arg1 as MaxNativeAdListener
                val adView = arg2 as MaxNativeAdView
                val ad = arg3 as MaxAd
                val flag1 = flag
                v2_2.N(
                    flag1,
                    listener,
                    adView,
                    ad,
                )
            }

            4 -> {
                val listener = arg1 as MaxAdListener
                val p2 = arg2 as String
                val error = arg3 as MaxError
                val flag1 = flag
                v2_2.f(
                    flag1,
                    listener,
                    p2,
                    error,
                )
            }

            5 -> {
                val p2 = arg1 as MaxAdExpirationListener
                val p3 = arg2 as MaxAd
                val ad = arg3 as MaxAd
                val flag1 = flag
                v2_2.K(
                    flag1,
                    p2,
                    p3,
                    ad,
                )
            }

            6 -> {
                val listener = arg1 as MaxAdListener
                val ad = arg2 as MaxAd
                val error = arg3 as MaxError
                val flag1 = flag
                v2_2.g(
                    flag1,
                    listener,
                    ad,
                    error,
                )
            }

            7 -> {
                val listener = arg1 as MaxNativeAdListener
                val p2 = arg2 as String
                val error = arg3 as MaxError
                val flag1 = flag
                v2_2.B(
                    flag1,
                    listener,
                    p2,
                    error,
                )
            }

            8 -> {
                val place: CrashlyticsReport.Session.Event = arg2 as CrashlyticsReport.Session.Event
                val metadata = arg3 as EventMetadata
                val flag1 = flag
                SessionReportingCoordinator.a(
                    (arg1 as SessionReportingCoordinator),
                    place,
                    metadata,
                    flag1,
                )
            }

            else -> {
                // Any kind outside 0 to 8 lands here.
                val place: f_2 = arg2 as f_2
                val tag: String = arg3 as String
                val flag1: Boolean = flag
                g_2.a(
                    (arg1 as g_2),
                    place,
                    tag,
                    flag1,
                )
            }
        }
    }

    /**
     * Same fields with the flag first; it delegates to the primary constructor.
     */
    constructor(
        flag: Boolean, arg1: Any?, arg2: Any?, arg3: Any?, kind: Int,
    ) : this(arg1, arg2, arg3, flag, kind)
}
