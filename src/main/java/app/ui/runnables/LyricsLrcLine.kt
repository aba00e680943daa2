package app.ui.runnables

/** One parsed LRC line. */
data class LyricsLrcLine(
        val timeMs: Long,
        val text: String,
        val words: List<LyricsWord>,
)
