package app.ui.listener

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/** Kind 0: the karaoke screen's pitch analysis has ended; its record controls are refreshed. */
class ActivityRunnable(private val activity: KaraokeActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        if (kind == 0) activity.updateRecordButtons()
    }
}
