package app.ui.runnables

/** One parsed LRC line. */
data class LyricsLrcLine(
        @JvmField val timeMs: Long,
        val text: String,
        val words: List<LyricsWord>,
)
