package app.ui.runnables

/** One karaoke word / syllable inside a [LyricsLrcLine]. */
data class LyricsWord(
        val startMs: Long,
        val endMs: Long,
        val text: String,
)
