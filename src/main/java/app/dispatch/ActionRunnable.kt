/*
 * Bundles many small deferred actions into one Runnable: the constructor stores a target object
 * and an integer kind, and run() switches on kind, casts target to the type that branch expects
 * and acts on it. The caller must pair each kind with a target of the matching type, or the cast
 * throws ClassCastException; a kind with no branch does nothing. Most branches are short UI steps
 * such as finishing an activity or starting an animator. Kinds 3, 5 and 6 do longer blocking work:
 * sorting scanned media, paging a content provider query, and draining a MediaCodec encoder into a
 * MediaMuxer. Kind 7 posts the view's updateTask again after 30 ms.
 */
package app.dispatch

import app.audio.encoder.MediaCodecEncoder
import app.chord.view.DurationLabeler
import app.chord.view.PendingLabel
import app.dialogs.BpmSliderController
import app.dialogs.FileActionDialog
import app.dialogs.ViewAttachListener
import util.TimeFormat
import logging.LogSink
import app.media.picker.DirectoryPickerFragment
import app.media.picker.SettingFragment
import app.media.picker.TaskListFragment
import app.media.source.MediaSource
import app.media2.AppInfo
import app.media2.MediaLibrary
import app.media2.SortComparator
import app.media3.MediaConverter
import app.common.DualResult
import helper.ActivityHelper
import app.pitch.NoteDetector
import com.dorvirix.mediation.sdk.distribution.SdkHolder
import android.animation.ValueAnimator
import android.database.Cursor
import android.media.MediaCodec
import android.media.MediaMuxer
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.dorvirix.android.donate.components.activity.LimitedSaleActivity
import com.dorvirix.musiclib.ui.MusicPreviewActivity
import com.dorvirix.recorder.view.AmplitudeView
import com.dorvirix.recorder.view.MyProgressView
import java.io.File
import java.util.Collections
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaGroup
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.BaseEditActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SplitActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.VideoPreviewActivity

/**
 * target is nullable because kinds 4 and 15 accept a null target and skip their work; every other
 * kind casts it to a non-null type.
 */
class ActionRunnable(val target: Any?, val kind: Int) : Runnable {

    /**
     * The activity argument is not stored; only the detector becomes target, with kind 15, so
     * run() later closes that detector.
     */
    constructor(activity: KaraokeActivity, detector: NoteDetector?) : this(detector, 15)

    override fun run() {
        // Each branch reads only target and fixed values, so one instance always repeats the same
        // action when it is posted again.
        when (kind) {
            1 -> {
                // MusicPreviewActivity finish (kind 1)
                val activity = target as MusicPreviewActivity
                activity.finish()
            }
            3 -> {
                // MediaLibrary scan and store (kind 3)
                val library = target as MediaLibrary
                // Sorting and publishing happen only after scanDirectory returns, so this branch
                // blocks for the whole scan and should run off the main thread.
                library.scanDirectory(3, AppInfo.getMusicDirectory().absolutePath)
                // The sort locks library.items, so other code that locks the same list cannot see
                // it half-sorted.
                synchronized(library.items) {
                    Collections.sort(library.items, SortComparator(0))
                }
                // A copy is posted rather than the live list, so observers get a snapshot that
                // later scans do not change under them.
                val stored = ArrayList(library.items)
                library.store.postValue(stored)
                // scanning is cleared before loaded is set, so a reader that sees loaded as true
                // also sees scanning as false.
                library.scanning.set(false)
                library.loaded.set(true)
            }
            4 -> {
                // SdkHolder lifecycle (kind 4)
                SdkHolder.sharedState.lifecycleCallbacks = null
                val converter = target as MediaConverter?
                if (converter != null) {
                    converter.proceedFromSplash()
                }
            }
            5 -> {
                // MediaSource media scan (kind 5)
                val source = target as MediaSource
                val title = source.title
                val mediaList = source.sourceItems
                @Suppress("UNCHECKED_CAST")
                val mediaItems: MutableList<MediaItem> = mediaList as MutableList<MediaItem>
                val mediaGroup = MediaGroup(title, mediaItems)
                mediaGroup.setIsVideo(source.isVideo)
                // The group is added only when the list is empty, so running this branch again
                // does not add duplicate groups.
                if (source.mediaGroups.isEmpty()) {
                    source.mediaGroups.add(mediaGroup)
                }
                val ctx = App.getContext()
                val contentUri = source.contentUri
                val resolver = ctx.applicationContext.getContentResolver()
                val projection = arrayOf("_id", "_data", "duration")
                var page = 0
                // Pages of 100 rows are read newest first; page 2, for example, asks for offset
                // 200. The loop stops on a null cursor or on a page with fewer or more than 100
                // rows.
                while (true) {
                    var queryResult: Cursor? = null
                    // From API 29 on, limit and offset go through query-argument bundles, with
                    // sort direction 1 meaning descending; older versions put them into the
                    // sort-order string instead.
                    if (Build.VERSION.SDK_INT > 28) {
                        // Modern query with bundle
                        val queryArgs = Bundle()
                        queryArgs.putInt("android:query-arg-sort-direction", 1)
                        queryArgs.putStringArray("android:query-arg-sort-columns", arrayOf("date_modified"))
                        queryArgs.putInt("android:query-arg-limit", 100)
                        queryArgs.putInt("android:query-arg-offset", page * 100)
                        try {
                            queryResult = resolver.query(contentUri, projection, queryArgs, null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Legacy query with sort order string
                        val sortOrder = "date_modified DESC limit 100 offset ${page * 100}"
                        try {
                            queryResult = resolver.query(contentUri, projection, null, null, sortOrder)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    if (queryResult == null) break
                    try {
                        val count = queryResult.getCount()
                        source.scanCursor(queryResult)
                        // A full page of exactly 100 rows means more may follow, so only that case
                        // moves on to the next page.
                        if (count != 100) {
                            break
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The cursor is closed in finally, whether scanCursor succeeds or throws.
                        queryResult.close()
                    }
                    page++
                }
                val rootFolders = source.getRootFolders()
                if (rootFolders != null) {
                    // Files found in the root folders are scanned after the provider rows, and
                    // both end up in sourceItems before the single sort below.
                    for (folder in rootFolders) {
                        source.scanDirectory(3, (folder as File).absolutePath)
                    }
                }
                synchronized(source.sourceItems) {
                    Collections.sort(source.sourceItems, SortComparator(2))
                }
                source.scanning.set(false)
                // dirty is set before notifyChanged, so listeners called back can see that the
                // data changed.
                source.dirty.set(true)
                source.notifyChanged()
            }
            6 -> {
                // MediaCodecEncoder audio encoding (kind 6)
                val encoder = target as MediaCodecEncoder
                // Drains the encoder until it emits an end-of-stream buffer. Each dequeue waits up
                // to 100 ms (100000 microseconds).
                while (true) {
                    val bufferInfo = MediaCodec.BufferInfo()
                    val outIndex = encoder.codec.dequeueOutputBuffer(bufferInfo, 100000L)
                    // -1 is MediaCodec's try-again-later result: no output is ready yet, so the
                    // thread sleeps 100 ms before asking again.
                    if (outIndex == -1) {
                        try { Thread.sleep(100L) } catch (e: InterruptedException) { e.printStackTrace() }
                    } else if (outIndex == -2) {
                        val newFormat = encoder.codec.outputFormat
                        encoder.trackIndex = ((encoder.muxer as DualResult).value as MediaMuxer).addTrack(newFormat)
                        ((encoder.muxer as DualResult).value as MediaMuxer).start()
                    }
                    if (outIndex >= 0) {
                        Log.d("voice", "output timestamp:" + bufferInfo.presentationTimeUs)
                        // Flag 4 marks end of stream. The buffer is released and the muxer
                        // released, which ends the loop.
                        if (bufferInfo.flags and 4 != 0) {
                            encoder.codec.releaseOutputBuffer(outIndex, false)
                            try {
                                ((encoder.muxer as DualResult).value as MediaMuxer).release()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            break
                        }
                        // Flag 2 marks codec-config data. Its size is set to zero so it is not
                        // written to the muxer as a media sample.
                        if (bufferInfo.flags and 2 != 0) {
                            bufferInfo.size = 0
                        }
                        val outputBuffer = encoder.codec.getOutputBuffer(outIndex)
                        if (outputBuffer != null) {
                            Log.d("voice", "output buffer:" + outputBuffer.toString())
                            ((encoder.muxer as DualResult).value as MediaMuxer).writeSampleData(encoder.trackIndex, outputBuffer, bufferInfo)
                        }
                        // Every dequeued index is released back to the codec, or the encoder would
                        // run out of output buffers.
                        encoder.codec.releaseOutputBuffer(outIndex, false)
                    }
                }
            }
            7 -> {
                // AmplitudeView waveform update (kind 7)
                val view = target as AmplitudeView
                val elapsed = System.currentTimeMillis() - view.startTime
                // One sample slot covers 160 ms; at 800 ms elapsed the index is 5, and a new level
                // is stored only when that index changes.
                val newSampleIndex = (elapsed / 160L).toInt()
                if (view.step != newSampleIndex) {
                    view.step = newSampleIndex
                    // Append the level to the ring buffer, wrapping at its capacity
                    val table = view.sampleBuffer
                    val samples = table.data as ShortArray
                    val index = table.start
                    // The write position moves forward and wraps to 0 when it reaches table.index,
                    // which acts as the buffer capacity.
                    table.start = index + 1
                    samples[index] = view.level
                    if (table.start == table.index) {
                        table.start = 0
                    }
                    // level is reset, so the next slot holds only levels gathered after this
                    // point.
                    view.level = 0
                    view.scrollOffset = newSampleIndex * view.barSpacing
                }
                view.invalidate()
                // The scroll moves smoothly between slots: with barSpacing 4 and 800 ms elapsed,
                // it scrolls to x = 20.
                view.scrollTo((elapsed * view.barSpacing / 160.0f).toInt(), 0)
                // Posting updateTask again after 30 ms keeps the waveform animating while the
                // handler runs it.
                view.handler.postDelayed(view.updateTask, 30L)
            }
            8 -> {
                // MyProgressView hide label (kind 8)
                val view = target as MyProgressView
                view.hideLabel = true
                view.invalidate()
            }
            9 -> {
                // DurationLabeler decode next (kind 9)
                val labeler = target as DurationLabeler
                // poll() returns null on an empty queue, so the update is skipped but busy is
                // still cleared below.
                val labelInfo = labeler.pending.poll() as PendingLabel?
                val trackTag = labelInfo?.item
                if (trackTag != null) {
                    val path = trackTag.path
                    // The key joins the file's last-modified time with its path, so a changed file
                    // gets a new entry instead of an old duration.
                    labeler.durations.put(
                        File(path).lastModified().toString() + path,
                        trackTag.defaultDuration
                    )
                    val viewRef = labelInfo.viewRef
                    val duration = viewRef?.get() as TextView?
                    if (duration != null) {
                        val tag = duration.tag
                        // The tag check makes sure a recycled TextView now showing another path is
                        // not given this track's duration.
                        if (tag != null && tag == trackTag.path) {
                            val dur = trackTag.defaultDuration
                            duration.tag = null
                            duration.text = TimeFormat.formatDuration(dur)
                        }
                    }
                }
                // busy is cleared before processNext, so the next call can start decoding the
                // following item.
                labeler.busy.set(false)
                labeler.processNext()
            }
            12 -> {
                // AudioPreviewActivity close (kind 12)
                val activity = target as AudioPreviewActivity
                // launchChecked chooses between leaving through ActivityHelper and a plain
                // finish().
                if (AppInfo.INSTANCE.launchChecked) {
                    ActivityHelper.exitActivity(activity, -1, 0)
                } else {
                    activity.finish()
                }
            }
            13 -> {
                // BaseActivity dialog dismiss (kind 13)
                val activity = target as BaseActivity<*>
                val dialog = activity.pendingDialog
                // Dismissing is skipped when the dialog is gone or the activity is finishing, and
                // any exception thrown by dismiss is caught.
                if (dialog != null && dialog.isShowing && !activity.isFinishing) {
                    try {
                        dialog.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            14 -> {
                // BaseEditActivity close (kind 14)
                val activity = target as BaseEditActivity<*>
                // Same exit choice as kind 12, for an edit screen.
                if (AppInfo.INSTANCE.launchChecked) {
                    ActivityHelper.exitActivity(activity, -1, 0)
                } else {
                    activity.finish()
                }
            }
            15 -> {
                // KaraokeActivity release (kind 15)
                val detector = target as NoteDetector?
                runCatching {
                    if (detector != null) {
                        detector.close()
                    }
                }
            }
            16 -> {
                // ValueAnimator start (kind 16)
                val animator = target as ValueAnimator
                animator.start()
            }
            17 -> {
                // SplitActivity start (kind 17)
                val activity = target as SplitActivity
                activity.startSplitTask()
            }
            18 -> {
                // TrackEditActivity (kind 18)
                val activity = target as TrackEditActivity
                activity.startExport()
            }
            19 -> {
                // VideoPreviewActivity finish (kind 19)
                val activity = target as VideoPreviewActivity
                activity.finish()
            }
            20 -> {
                // LogSink flush (kind 20)
                val logSink = target as LogSink
                logSink.flush()
            }
            21 -> {
                // BpmSliderController value label position (kind 21)
                val controller = target as BpmSliderController
                val valueTo = controller.bpmSlider.valueTo
                val valueFrom = controller.bpmSlider.valueFrom
                val range = valueTo - valueFrom
                // A slider with no range (valueTo not above valueFrom) pins the label at x = 0 and
                // avoids dividing by zero.
                if (range <= 0.0f) {
                    controller.bpmValue.x = 0.0F
                } else {
                    val thumbValue = controller.bpmSlider.value
                    var normalized = (thumbValue - valueFrom) / range
                    // Layout direction 1 is right-to-left, where the value grows toward the left,
                    // so the fraction is mirrored.
                    if (controller.bpmSlider.layoutDirection == 1) {
                        normalized = 1.0f - normalized
                    }
                    val leftPadding = controller.bpmSlider.trackSidePadding
                    val totalWidth = controller.bpmSlider.width
                    val startPadding = controller.bpmSlider.paddingLeft
                    val innerWidth = (totalWidth - startPadding - controller.bpmSlider.paddingRight).toFloat()
                    val leftFloat = leftPadding.toFloat()
                    // The usable track is the inner width minus the side padding at both ends.
                    val trackWidth = innerWidth - 2.0F * leftFloat
                    val xPos = controller.bpmSlider.x
                    val thumbX = xPos + controller.bpmSlider.paddingLeft + leftFloat
                    // With valueFrom 60, valueTo 200 and value 130, normalized is 0.5, so the
                    // thumb sits halfway along the track from its left edge.
                    val thumbXFromNormalized = trackWidth * normalized + thumbX
                    val centeredThumbX = thumbXFromNormalized - controller.bpmValue.width * 0.5f
                    val containerWidth = (controller.bpmSliderContainer.width - controller.bpmValue.width).toFloat()
                    val leftBound = 0.0f
                    val maxX = Math.max(leftBound, containerWidth)
                    // The label is centred on the thumb and then clamped to between 0 and the
                    // container width minus its own width, so it stays fully inside the container.
                    val clampedX = Math.max(leftBound, Math.min(maxX, centeredThumbX))
                    controller.bpmValue.x = clampedX
                }
            }
            22 -> {
                // Dialog EditText focus (kind 22)
                val viewAttachListener = target as ViewAttachListener
                val fileDialog = viewAttachListener.owner as FileActionDialog
                val dialogInterface = fileDialog.dialog
                val editText = dialogInterface as EditText
                // The keyboard is shown only if focus was actually granted; showSoftInput flag 1
                // asks for an implicit show.
                val hasFocus = editText.requestFocus()
                if (hasFocus) {
                    val context = editText.context
                    val sysService = context.getSystemService("input_method") as InputMethodManager?
                    if (sysService != null) {
                        sysService.showSoftInput(editText, 1)
                    }
                }
            }
            23 -> {
                // LimitedSaleActivity disable button (kind 23)
                val activity = target as LimitedSaleActivity
                val button = activity.purchaseButton
                activity.disableButton(button)
            }
            24 -> {
                // DirectoryPickerFragment (kind 24)
                val fragment = target as DirectoryPickerFragment
                // The dialog is dismissed before the directory list is submitted to the adapter.
                fragment.dismissDialog()
                fragment.adapter.submitList(fragment.directoryList)
                // Visibility 4 hides the path view but keeps its layout space.
                fragment.pathView.visibility = 4
            }
            25 -> {
                // TaskListFragment scroll to top (kind 25)
                val fragment = target as TaskListFragment
                fragment.recyclerView.scrollToPosition(0)
            }
            26 -> {
                // SettingFragment refresh (kind 26)
                val fragment = target as SettingFragment
                // Refreshing is skipped once the fragment is detached or destroyed, so no stale
                // views are touched.
                if (!fragment.isDetached && !fragment.destroyed) {
                    fragment.refreshPermissionItems()
                }
            }
        }
    }
}
