package app.ui.listener

import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity

/**
 * Main-thread delivery to the karaoke screen. Kind 1: lyrics read from an imported .lrc file are
 * shown as if they had loaded (KaraokeCallback kind 0).
 */
class PointsRunnable(
    private val activity: KaraokeActivity,
    private val payload: Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        when (kind) {
            1 -> KaraokeCallback(activity, 0).invoke(payload)
            else -> {}
        }
    }
}
