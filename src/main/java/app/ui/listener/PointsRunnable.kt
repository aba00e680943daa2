package app.ui.listener

import android.widget.Toast
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.KaraokeVM

/**
 * Main-thread delivery to the karaoke screen. Kind 1: the lines read from an imported .lrc file
 * become the screen's lyrics (the view model's lines, which the screen shows and the editor
 * starts from); a file with no timed line is refused. Either way the next import may start.
 */
class PointsRunnable(
    private val activity: KaraokeActivity,
    private val payload: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        when (kind) {
            1 -> {
                activity.loaded = false
                val lines = payload as List<*>
                if (lines.isEmpty()) {
                    Toast.makeText(activity, R.string.invalid_lrc_file, Toast.LENGTH_SHORT).show()
                } else {
                    (activity.viewModel as KaraokeVM).lyricsLines.update(lines)
                }
            }
            else -> {}
        }
    }
}
