/*
 * Routes several KaraokeActivity events through one Function1, chosen by the kind given at
 * construction. Kind 0 receives parsed lyric lines. Kind 1 receives the path an export was saved
 * to. Kinds 2 and 4 receive seek positions in milliseconds, tagged as coming from the pitch view
 * or the lyrics view. Kind 3, and any other kind, commits a dropped seek position. Each argument
 * is cast without a check, so every caller must pass the type its kind expects, or invoke throws
 * ClassCastException.
 */
package app.ui.listener

import android.view.View
import app.download2.FileUtils
import app.media2.Analytics
import app.task2.TaskHolder
import helper.ActivityHelper
import java.io.File
import util.TimeFormat
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/** Callbacks of [KaraokeActivity], selected by [kind]. */
class KaraokeCallback(val activity: KaraokeActivity, val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val lyrics = p1 as List<app.ui.runnables.LyricsLrcLine>
                // Clears the seeking flag before the lyrics change, whether or not any lines
                // arrived.
                activity.seeking = false
                if (lyrics.isEmpty()) {
                    activity.showEmptyLyrics()
                } else {
                    activity.emptyLyricsView.visibility = View.GONE
                    activity.lyricsView.visibility = View.VISIBLE
                    activity.lyricsView.setLyrics(lyrics)
                    // Places the newly set lyrics at the player's current audio position.
                    activity.lyricsView.updateWipeProgress(activity.player.audioPosition, false)
                    activity.editLyricsButton.visibility = View.VISIBLE
                    activity.resetLrcTopButton.visibility = View.VISIBLE
                }
            }

            1 -> {
                val savedPath = p1 as String?
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // Only an export still marked pending is handled. Nulling it first means a
                    // second callback for the same export is ignored.
                    if (activity.pendingExport != null) {
                        activity.pendingExport = null
                        activity.dismissRecordingDialog()
                        // A null or empty path is treated as a failed export.
                        if (savedPath != null && !savedPath.isEmpty()) {
                            val tasks = TaskHolder.instance
                            tasks.start(1, savedPath, savedPath)
                            tasks.addOutput(savedPath)
                            ActivityHelper.onExportSaved(activity)
                            Analytics.tracker.fetchRemoteConfig()
                            // Closes the screen only after the saved path has been passed to
                            // TaskHolder and the success hooks have run.
                            activity.finish()
                        } else {
                            TimeFormat.showMessage(
                                activity.applicationContext,
                                R.string.export_failed,
                            )
                            val tempPath = activity.exportFileName
                            // Deletes the file named by exportFileName, if there is one, then
                            // forgets the name.
                            if (tempPath != null) FileUtils.delete(File(tempPath))
                            activity.exportFileName = null
                        }
                    }
                }
            }

            2 -> {
                val pitchMs: Long = p1 as Long
                activity.applySeekPosition(pitchMs, SeekSource.PITCH)
            }

            3 -> {
                val dropPos: Long = p1 as Long
                activity.commitSeek(dropPos)
            }

            4 -> {
                val positionMs: Long = p1 as Long
                activity.applySeekPosition(positionMs, SeekSource.LYRICS)
            }

            else -> {
                val dropPos: Long = p1 as Long
                activity.commitSeek(dropPos)
            }
        }
    }
}
