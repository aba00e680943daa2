package app.task

import app.boot.Bootstrap
import app.startup.FlagStore
import app.startup.TaskDispatcher
import app.async.ResultFuture
import ads_mobile_sdk.ts2
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.media3.ui.D_2
import androidx.media3.ui.E_2
import androidx.work.s_2
import com.applovin.impl.a1_2
import com.applovin.impl.e3
import com.applovin.impl.e5
import com.applovin.impl.f2_2
import com.applovin.impl.f5_2
import com.applovin.impl.g1_2
import com.applovin.impl.g2_2
import com.applovin.impl.h1_2
import com.applovin.impl.h4_2
import com.applovin.impl.n7
import com.applovin.impl.n8
import com.applovin.impl.p8
import com.applovin.impl.r5_2
import com.applovin.impl.u4_2
import com.applovin.impl.w0_2
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.sdk.AppLovinAdServiceImpl
import com.applovin.impl.sdk.AppLovinError
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinPostbackListener
import com.dorvirix.android.donate.components.activity.LimitedSaleLifetimeActivity
import com.dorvirix.mediation.sdk.distribution.AdEventListener
import com.dorvirix.mediation.sdk.distribution.AdLog
import com.dorvirix.mediation.sdk.distribution.Placement
import com.dorvirix.mediation.sdk.distribution.SdkHolder
import com.welnedor.chordtranscription.TranscribeErrorCode
import com.welnedor.chordtranscription.TranscribeException
import donate.billing.Product
import app.compat.SurfaceHelper
import app.graphics.SurfaceRegistry
import app.outcome.DelayedOutcome
import app.core2.ViewTreeHelper
import app.download2.AppExecutors
import app.download2.FileUtils
import app.chord.transcription.ChordAnalyzer
import app.chord.transcription.TranscribeRequest
import app.dispatch.ActionRunnable
import app.dispatch2.CaseFunction
import app.dispatch2.KaraokeTaskAction
import app.dispatch2.LambdaAction
import app.dispatch2.SplitterTaskManager
import app.feedback.TypedDispatcher
import app.listeners.CallbackDispatcher
import app.ads.ImpressionRecorder
import app.media.picker.DirectoryPickerFragment
import app.media2.AppInfo
import app.media3.MediaConverter
import app.splitter.AdGate
import app.splitter.TaskListener
import app.splitter.TaskRepository
import app.splitter.WorkRequestInfo
import app.splitter.WorkScheduler
import app.core.MathUtils
import app.task2.SplitSession
import app.task3.TrackDownloader
import util.DatabaseUtil
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ChordPlayVM

/** Runs one of several deferred actions, chosen by [kind], on the captured arguments. */
class SwitchRunnable(val first: Any?, val kind: Int, val second: Any?, val third: Any?) : Runnable {
    /**
     * The kind value picks the branch, and each branch casts first, second and third to fixed
     * types, so a mismatched argument throws ClassCastException.
     */
    override fun run() {
        when (kind) {
            0 -> {
                Bootstrap.ensureReady()
                val enabled = FlagStore.instance.isEnabled()
                val state = first as StartupState
                val callback = second as StatisticsCallback
                // When the flag is on, the callback goes through the dispatcher. Otherwise it is
                // posted to the main looper, so in that case it always runs on the main thread.
                if (enabled) {
                    TaskDispatcher.instance.dispatch(state, CallbackDispatcher(callback, 1))
                } else {
                    // The user agent is looked up only while the state is paused, using the
                    // application context.
                    if (state.paused) WebSettings.getDefaultUserAgent((third as Context).applicationContext)
                    Handler(Looper.getMainLooper()).post(ActionRunnable(callback, 2))
                }
            }

            1 -> {
                val scheduler = first as WorkScheduler
                val future = second as ResultFuture
                val request = third as WorkRequestInfo
                // This blocks until the future finishes. An interrupted wait or a failed future
                // counts as reschedule = true, so the work is reported for another run rather than
                // dropped.
                val reschedule = try {
                    future.get() as Boolean
                } catch (e: InterruptedException) {
                    true
                } catch (e: ExecutionException) {
                    true
                }
                // Removal, logging and listener notification all happen under the scheduler lock,
                // so other holders of that lock never see them half done.
                synchronized(scheduler.lock) {
                    val id = MathUtils.idOf(request.spec)
                    val workId = id.workId
                    // This is an identity check, so the entry is removed only if the scheduler
                    // still holds this exact request. A newer request stored under the same workId
                    // stays in place.
                    if (scheduler.find(workId) === request) scheduler.remove(workId)
                    s_2.d().a(WorkScheduler.TAG, WorkScheduler::class.java.simpleName + " " + workId + " executed; reschedule = " + reschedule)
                    val listeners = scheduler.listeners as ArrayList<TaskListener>
                    for (listener in listeners) listener.onExecuted(id, reschedule)
                }
            }

            2 -> {
                val activity: Activity = first as BaseActivity
                val destroyed = activity.isDestroyed
                val placementId = second as String
                // The ad is shown only while the activity is alive and the gate allows it.
                // Otherwise the placement callback still receives onComplete(null).
                if (!destroyed && !activity.isFinishing && !AdGate.isBlocked()) {
                    AdLog.show(placementId, activity, third as ViewGroup)
                    AppExecutors.instance.execute(ImpressionRecorder(placementId, 1))
                } else {
                    val placement = SdkHolder.sharedState.placements[placementId] as Placement?
                    val listener: AdEventListener?
                    if (placement == null) {
                        // For an unknown placement id, only a warning is logged and no callback
                        // runs.
                        AdLog.warn("can not found pid for %s on set callback", placementId)
                        listener = null
                    } else {
                        listener = placement.callback
                    }
                    listener?.onComplete(null)
                }
            }

            3 -> {
                val session = first as SplitSession
                val processor = session.processor
                // prepare runs before process on the same processor, and the same order holds in
                // the loop below.
                processor.prepare()
                val source = second as String
                val target = third as String
                session.addOutput(processor.process(target, FileUtils.buildPath(source, target, false)))
            }

            4 -> {
                val session = first as SplitSession
                val items = second as ArrayList<SourceItem>
                var index = 0
                // The loop ends when the items run out, when advance returns false, or when
                // storage runs low. Whatever outputs exist so far are still handed to start.
                while (index < items.size && session.advance(index)) {
                    val path = items[index].path
                    val processor = session.processor
                    val name = AppInfo.composeName(FileUtils.fileName(path), third as String, false)
                    processor.prepare()
                    val output = processor.process(name, (processor.converter as MediaConverter).convert(path, name))
                    if (output != null) session.outputs.add(output)
                    // Storage is checked after the current output is stored, so the finished item
                    // is kept before the loop breaks.
                    if (SplitSession.hasLowStorage()) break
                    index++
                }
                session.start(session.outputs)
            }

            5 -> {
                val manager = (first as TaskRepository).taskDao as SplitterTaskManager
                // The task and the list are wrapped in an action that then runs against the task
                // database.
                val action = KaraokeTaskAction(manager, 0, second as SplitterTask, third as ArrayList<Any>)
                DatabaseUtil.perform(manager.primaryView as TaskDatabase_Impl, false, true, action)
            }

            6 -> {
                val downloader = first as TrackDownloader
                val tasksByPath = downloader.tasksByPath
                val key = second as String
                val tracks = tasksByPath[key] as TaskWithTracks?
                val track = downloader.tracksByPath.remove(key) as TaskTrack?
                if (tracks != null && track != null) {
                    downloader.pathByTaskId.remove(tracks.task.id)
                    // The index is advanced before downloadTrack, so the next track is requested.
                    // A null result drops the key from tasksByPath.
                    downloader.currentTrackIndex++
                    track.state = 3
                    track.path = (third as File).absolutePath
                    // Each finished track adds its own size to the running byte total.
                    downloader.downloadedBytes += track.size
                    if (downloader.downloadTrack(tracks, downloader.currentTrackIndex) == null) tasksByPath.remove(key)
                    val owner = downloader.owner
                    val action = LambdaAction(1, owner, track)
                    DatabaseUtil.perform(owner.primaryView as TaskDatabase_Impl, false, true, action)
                }
            }

            7 -> {
                val activity = first as LimitedSaleLifetimeActivity
                activity.priceTextView.text = (second as Product).price
                // When there is no original product, the text becomes empty instead of showing
                // "null".
                activity.originalPriceTextView.text = (third as Product?)?.price.orEmpty()
            }

            8 -> {
                val fragment = first as DirectoryPickerFragment
                fragment.dismissDialog()
                // The dialog is dismissed even when the fragment is detached. The views are filled
                // only while it is still attached.
                if (!fragment.isDetached) {
                    fragment.adapter.setItems(second as ArrayList<Any?>)
                    // 0 is View.VISIBLE.
                    fragment.pathView.visibility = 0
                    fragment.pathView.text = DirectoryPickerFragment.SEPARATOR + (third as String)
                }
            }

            9 -> {
                val holder = first as E_2
                val surfaceControl = (second as SurfaceView).rootSurfaceControl
                // With no root surface control, nothing happens here and the passed runnable never
                // runs.
                if (surfaceControl != null) {
                    val syncGroup = SurfaceRegistry.newGroup()
                    holder.a = syncGroup
                    ViewTreeHelper.accept(syncGroup.add(surfaceControl, D_2(0)))
                    (third as Runnable).run()
                    SurfaceHelper.applyOnDraw(
                        surfaceControl,
                        androidx.coordinatorlayout.widget.a_2.f()
                    )
                }
            }

            10 -> {
                val params = second as HashMap<String, String>?
                val context = third as Context?
                (first as ts2).a(params, context)
            }

            11 -> {
                val dispatcher = first as TypedDispatcher
                val analyzer = second as ChordAnalyzer
                val request = third as TranscribeRequest
                // Cancellation is ignored and leaves the loading state unchanged. Any other
                // failure clears loading unless the view model is already cleared.
                try {
                    val analyze = ChordAnalyzer.analyze(analyzer, request, CaseFunction(dispatcher, 5))
                    dispatcher.updateChords(analyze)
                } catch (e: CancellationException) {
                } catch (e: TranscribeException) {
                    // A cleared view model is left untouched.
                    if (!(dispatcher.target as ChordPlayVM).cleared) {
                        (dispatcher.target as ChordPlayVM).loading.i(false)
                    }
                } catch (e: Throwable) {
                    TranscribeException(
                        TranscribeErrorCode.INTERNAL,
                        "unexpected transcribe failure",
                        e
                    )
                    if (!(dispatcher.target as ChordPlayVM).cleared) {
                        (dispatcher.target as ChordPlayVM).loading.i(false)
                    }
                }
            }

            // From here on, first is the receiver, and second and third are passed on as nullable
            // arguments in the same order.
            12 -> {
                a1_2.b(first as a1_2, second as w0_2?, third as Activity?)
            }

            13 -> {
                com.applovin.impl.adview.a_2.n(first as com.applovin.impl.adview.a_2, second as String?, third as String?)
            }

            14 -> {
                g1_2.b(first as g1_2, second as h1_2?, third as DelayedOutcome?)
            }

            15 -> {
                g1_2.a(first as g1_2, second as List<*>?, third as DelayedOutcome?)
            }

            16 -> {
                g2_2.b(first as g2_2, second as f2_2?, third as List<*>?)
            }

            17 -> {
                h4_2.d(first as h4_2, second as String?, third as Runnable?)
            }

            18 -> {
                h4_2.a(first as h4_2, second as View?, third as List<*>?)
            }

            19 -> {
                MaxAdViewImpl.l(
                    first as MaxAdViewImpl,
                    second as com.applovin.impl.mediation.ads.a_2.a_3?,
                    third as com.applovin.impl.i_2?
                )
            }

            20 -> {
                MaxFullscreenAdImpl.b_2.d(
                    first as MaxFullscreenAdImpl.b_2,
                    second as e3?,
                    third as MaxAd?
                )
            }

            21 -> {
                MaxFullscreenAdImpl.b_2.b(
                    first as MaxFullscreenAdImpl.b_2,
                    second as String?,
                    third as MaxError?
                )
            }

            22 -> {
                n7.b(first as com.applovin.impl.sdk.l_2, second as String?, third as com.applovin.impl.sdk.ad.b_2?)
            }

            23 -> {
                n8.g(first as n8, second as com.applovin.impl.sdk.network.e_2?, third as AppLovinPostbackListener?)
            }

            24 -> {
                p8.b(first as WebView, second as String?, third as u4_2?)
            }

            25 -> {
                r5_2.e(first as r5_2, second as f5_2?, third as e5.a_2?)
            }

            26 -> {
                // The order is reversed here: third goes before second.
                AppLovinAdServiceImpl.f(first as AppLovinAdServiceImpl, (third as AppLovinAd?), (second as AppLovinAdLoadListener?))
            }

            27 -> {
                AppLovinAdServiceImpl.b(first as AppLovinAdServiceImpl, (second as AppLovinError?), (third as AppLovinAdLoadListener?))
            }

            28 -> {
                com.applovin.impl.sdk.d_2.a(
                    first as com.applovin.impl.sdk.d_2,
                    (second as com.applovin.impl.sdk.ad.b_2?),
                    (third as com.applovin.impl.sdk.d_2.b_2?)
                )
            }

            else -> {
                com.applovin.impl.sdk.network.b_2.e(
                    first as com.applovin.impl.sdk.network.b_2,
                    (second as com.applovin.impl.sdk.network.d_2?),
                    (third as AppLovinPostbackListener?)
                )
            }
        }
    }
}
