/*
 * Runs one of several unrelated deferred jobs, chosen by kind, and reads each job's inputs from
 * first, second and third by cast. The jobs are: showing an ad or reporting that it was rejected,
 * copying or extracting audio into a split session, running a task database action, finishing a
 * track download, filling in price labels, filling a directory picker, and running chord
 * transcription. The casts are not checked against kind, so every caller must pair a kind with the
 * matching argument types, or run() throws ClassCastException. Any kind not listed does nothing.
 */
package app.task

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.dorvirix.android.donate.components.activity.LimitedSaleLifetimeActivity
import com.dorvirix.mediation.sdk.distribution.AdEventListener
import com.dorvirix.mediation.sdk.distribution.AdLog
import com.dorvirix.mediation.sdk.distribution.Placement
import com.dorvirix.mediation.sdk.distribution.SdkHolder
import com.welnedor.chordtranscription.TranscribeErrorCode
import com.welnedor.chordtranscription.TranscribeException
import donate.billing.Product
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
import app.splitter.TaskRepository
import app.task2.SplitSession
import app.task3.TrackDownloader
import util.DatabaseUtil
import java.io.File
import java.util.concurrent.CancellationException
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.task.splitter.sql.TaskDatabase_Impl
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ChordPlayVM

/** Runs one of several deferred actions, chosen by [kind], on the captured arguments. */
class SwitchRunnable(val first: Any?, val kind: Int, val second: Any?, val third: Any?) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                val activity: Activity = first as BaseActivity<*>
                val destroyed = activity.isDestroyed
                val placementId = second as String
                // The ad is shown only while the activity is neither destroyed nor finishing and
                // AdGate is not blocking. Otherwise the placement's callback, if one is
                // registered, receives onShowRejected.
                if (!destroyed && !activity.isFinishing && !AdGate.isBlocked()) {
                    AdLog.show(placementId, activity, third as ViewGroup)
                    // The impression is recorded on the shared executor, not on the thread running
                    // this job.
                    AppExecutors.instance.execute(ImpressionRecorder(placementId, 1))
                } else {
                    // If placementId has no entry, a warning is logged and listener stays null, so
                    // no callback fires.
                    val placement = SdkHolder.sharedState.placements[placementId] as Placement?
                    val listener: AdEventListener?
                    if (placement == null) {
                        AdLog.warn("can not found pid for %s on set callback", placementId)
                        listener = null
                    } else {
                        listener = placement.callback
                    }
                    listener?.onShowRejected(null)
                }
            }

            3 -> {
                val session = first as SplitSession
                val processor = session.processor
                // prepare() is called on the processor before each checkResult call, here and in
                // the extraction loop.
                processor.prepare()
                val source = second as String
                val target = third as String
                // The copied file's result, checked against the target path, becomes one output of
                // the session.
                session.addOutput(processor.checkResult(target, FileUtils.copyFile(source, target, false)))
            }

            4 -> {
                val session = first as SplitSession
                val items = second as ArrayList<SourceItem>
                var index = 0
                // The loop ends when the items run out, when advance(index) returns false, or when
                // storage is low after an item. For example, with 3 items and low storage detected
                // after the first, only index 0 is processed.
                while (index < items.size && session.advance(index)) {
                    val path = items[index].path
                    val processor = session.processor
                    // The output path comes from uniqueFilePath, given the source's base name and
                    // the directory passed in third.
                    val name = AppInfo.uniqueFilePath(FileUtils.getFileNameWithoutExtension(path), third as String, false)
                    processor.prepare()
                    val output = processor.checkResult(name, (processor.converter as MediaConverter).extractAudio(path, name))
                    // Results that checkResult turns into null are skipped rather than added.
                    if (output != null) session.outputs.add(output)
                    if (SplitSession.hasLowStorage()) break
                    index++
                }
                // finish receives whatever outputs were collected, whichever condition ended the
                // loop.
                session.finish(session.outputs)
            }

            5 -> {
                val manager = (first as TaskRepository).taskDao as SplitterTaskManager
                val action = KaraokeTaskAction(manager, 0, second as SplitterTask, third as ArrayList<Any>)
                // The karaoke task action runs through DatabaseUtil.perform against the manager's
                // database.
                DatabaseUtil.perform(manager.primaryView as TaskDatabase_Impl, false, true, action)
            }

            6 -> {
                val downloader = first as TrackDownloader
                val tasksByPath = downloader.tasksByPath
                val key = second as String
                // Both maps are looked up by the same path key. The track entry is removed even
                // when no task is found, but the other maps change only if both are present.
                val tracks = tasksByPath[key] as TaskWithTracks?
                val track = downloader.tracksByPath.remove(key) as TaskTrack?
                if (tracks != null && track != null) {
                    downloader.pathByTaskId.remove(tracks.task.id)
                    // The index is advanced before the next track is requested. A null from
                    // downloadTrack means there is no further track, so the task's path entry is
                    // dropped.
                    downloader.currentTrackIndex++
                    track.state = 3
                    track.path = (third as File).absolutePath
                    // downloadedBytes grows by each completed track's size.
                    downloader.downloadedBytes += track.size
                    if (downloader.downloadTrack(tracks, downloader.currentTrackIndex) == null) tasksByPath.remove(key)
                    val owner = downloader.owner
                    val action = LambdaAction(1, owner, track)
                    // The updated track is saved through a LambdaAction on the owner's database.
                    DatabaseUtil.perform(owner.primaryView as TaskDatabase_Impl, false, true, action)
                }
            }

            7 -> {
                val activity = first as LimitedSaleLifetimeActivity
                activity.priceTextView.text = (second as Product).price
                // A missing original-price product leaves that label empty instead of failing.
                activity.originalPriceTextView.text = (third as Product?)?.price.orEmpty()
            }

            8 -> {
                val fragment = first as DirectoryPickerFragment
                fragment.dismissDialog()
                // The dialog is dismissed even when the fragment is detached, but the list and
                // path label are updated only while it is attached.
                if (!fragment.isDetached) {
                    fragment.adapter.setItems(second as ArrayList<Any?>)
                    // 0 is View.VISIBLE.
                    fragment.pathView.visibility = 0
                    fragment.pathView.text = DirectoryPickerFragment.SEPARATOR + (third as String)
                }
            }

            11 -> {
                val dispatcher = first as TypedDispatcher
                val analyzer = second as ChordAnalyzer
                val request = third as TranscribeRequest
                try {
                    // Progress values from the analyzer are forwarded through a CaseFunction bound
                    // to the dispatcher.
                    val analyze = analyzer.analyze(request) { p -> CaseFunction(dispatcher, 5).invoke(p) }
                    dispatcher.updateChords(analyze)
                } catch (e: CancellationException) {
                } catch (e: TranscribeException) {
                    // Cancellation is ignored and leaves the loading flag unchanged. A
                    // transcription error only clears loading, and only if the view model has not
                    // been cleared.
                    if (!(dispatcher.target as ChordPlayVM).cleared) {
                        (dispatcher.target as ChordPlayVM).loading.postValue(false)
                    }
                } catch (e: Throwable) {
                    // Any other failure is wrapped as an INTERNAL TranscribeException, used only
                    // for the log entry.
                    Log.e("SwitchRunnable", "unexpected transcribe failure", TranscribeException(
                        TranscribeErrorCode.INTERNAL,
                        "unexpected transcribe failure",
                        e
                    ))
                    // As with TranscribeException, loading is reset only for a view model that has
                    // not been cleared.
                    if (!(dispatcher.target as ChordPlayVM).cleared) {
                        (dispatcher.target as ChordPlayVM).loading.postValue(false)
                    }
                }
            }

            else -> {
            }
        }
    }
}
