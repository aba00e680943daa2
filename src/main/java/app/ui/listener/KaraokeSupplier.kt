/*
 * Produces values and runs actions for the karaoke screen, and caseIndex chooses which one.
 * Factory cases return the object they create: a note detector, a local store, an audio buffer
 * sized from the player's chunk size, or an audio route monitor. Action cases return Unit, and
 * cases 8 and 9 return a Boolean. The actions paste lyrics from the clipboard, open the lyrics
 * file picker, open a help page, start an export, and toggle recording.
 */
package app.ui.listener

import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import app.chord.view.AudioRouteMonitor
import app.common.AudioBuffer
import util.TimeFormat
import app.pitch.LocalStore
import app.pitch.NoteDetector
import app.ui.runnables.LyricsLrcParser
import functional.NoArgFunction
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.KaraokeVM

/**
 * Lazy values and actions for [KaraokeActivity]; [caseIndex] selects which one is produced.
 */
class KaraokeSupplier(
    val activity: KaraokeActivity,
    val caseIndex: Int,
) : NoArgFunction<Any?> {
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                val activityVal = activity
                val clipboard = activityVal.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = clipboard.getPrimaryClip()
                // Only the first clip item is read. No clip, an empty clip or a null text all
                // become an empty string.
                val text = (if (clip != null && clip.getItemCount() > 0) clip.getItemAt(0)?.text else null)?.toString() ?: ""
                // Pasted text is parsed as plain lyrics using the track duration. If nothing
                // parses, an error toast is shown and the existing lyrics are left unchanged.
                val entries = LyricsLrcParser.parsePlainText(text, activityVal.durationMs)
                if (entries.isEmpty()) {
                    Toast.makeText(activityVal, R.string.error_unknown, Toast.LENGTH_SHORT).show()
                } else {
                    (activityVal.viewModel as KaraokeVM).lyricsInput.update(entries)
                }
                Unit
            }
            1 -> {
                // The picker is launched with the wildcard type string.
                activity.lrcPickLauncher.launch("*/*")
                Unit
            }
            2 -> {
                val activityVal = activity
                // This returns null instead of throwing when the detector cannot be built, so
                // callers must handle a missing detector.
                runCatching { NoteDetector(activityVal.applicationContext) }.getOrNull()
            }
            3 -> {
                LocalStore(activity.applicationContext)
            }
            4 -> {
                val playerChunkSize = activity.player.chunkSize
                // The chunk size is raised to at least 17640. A player chunk size of 4096 gives
                // 17640, while 32768 stays 32768. The buffer then reserves that size in one call.
                val chunk = if (playerChunkSize < 17640) 17640 else playerChunkSize
                val buffer = AudioBuffer(chunk)
                buffer.reserve(chunk)
                buffer
            }
            5 -> {
                AudioRouteMonitor(activity)
            }
            6 -> {
                val activityVal = activity
                // The help page opens in a web screen. Its address is formatted with the locale's
                // language code and a fixed value of 4.
                val locale = TimeFormat.getLocale(activityVal)
                val title = activityVal.getString(R.string.title_Free_Guide)
                val lang = locale.language
                WebActivity.start(
                    activityVal, title, String.format(
                        locale,
                        "https://docs.example/removevocal/help/gp_detail.html?lang=%s&q=q%d",
                        lang,
                        4
                    )
                )
                Unit
            }
            7 -> {
                // The flag is set before the export starts.
                activity.cancelPromptShown=true
                activity.exportKaraokeTrack()
                Unit
            }
            8 -> {
                // Cases 8 and 9 both report whether work should stop: true once the activity is
                // destroyed or the calling thread has been interrupted.
                activity.destroyed || Thread.currentThread().isInterrupted
            }
            9 -> {
                activity.destroyed || Thread.currentThread().isInterrupted
            }
            else ->{
                activity.toggleRecording()
                Unit
            }
        }
    }
}
