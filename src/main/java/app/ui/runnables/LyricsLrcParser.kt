/*
 * Turns LRC lyrics into timed lines sorted by start time. parseLrc reads timestamps in square or
 * angle brackets and splits a line with two or more timed, non-blank chunks into karaoke words.
 * parsePlainText tries parseLrc first and otherwise spreads untimed lines evenly over a duration.
 */
package app.ui.runnables

object LyricsLrcParser {

    /**
     * Matches mm:ss with an optional fraction of up to three digits after '.' or ':'; either
     * bracket style may close either, e.g. [01:02.5>.
     */
    private val TIMESTAMP_PATTERN = Regex("""[\[<](\d{1,2}):(\d{1,2})(?:[.:](\d{1,3}))?[\]>]""")

    fun parseLrc(content: String): List<LyricsLrcLine> {
        if (content.isBlank()) return emptyList()
        val out = mutableListOf<LyricsLrcLine>()
        for (rawLine in content.lineSequence()) {
            val matches = TIMESTAMP_PATTERN.findAll(rawLine).toList()
            if (matches.isEmpty()) continue

            val lineTimes = matches.map { m ->
                val min = m.groupValues[1].toLongOrNull() ?: 0L
                val sec = m.groupValues[2].toLongOrNull() ?: 0L
                val frac = m.groupValues[3]
                // Fraction digits are scaled by count: .5 is 500 ms, .05 is 50 ms, .123 is 123 ms,
                // so [01:02.5] gives 60000 + 2000 + 500 = 62500.
                val ms = when (frac.length) {
                    0 -> 0L
                    1 -> (frac.toLongOrNull() ?: 0L) * 100
                    2 -> (frac.toLongOrNull() ?: 0L) * 10
                    else -> (frac.take(3).toLongOrNull() ?: 0L)
                }
                min * 60_000L + sec * 1000L + ms
            }

            val chunks = matches.mapIndexed { i, m ->
                val start = m.range.last + 1
                val end = if (i + 1 < matches.size) matches[i + 1].range.first else rawLine.length
                if (start in 0..end) rawLine.substring(start, end) else ""
            }

            // Two or more non-blank chunks mean word timing; otherwise a line like
            // [00:10][00:20]Hi yields one line per timestamp, each with the text Hi.
            if (chunks.count { it.isNotBlank() } >= 2) {
                // Each word ends at the next timestamp, or 400 ms after its start if it is last.
                val words = chunks.mapIndexedNotNull { i, chunk ->
                    if (chunk.isEmpty()) null
                    else LyricsWord(
                        startMs = lineTimes[i],
                        endMs = lineTimes.getOrElse(i + 1) { lineTimes[i] + 400 },
                        text = chunk,
                    )
                }
                if (words.isEmpty()) continue
                out += LyricsLrcLine(
                    timeMs = words.first().startMs,
                    text = words.joinToString("") { it.text },
                    words = words,
                )
            } else {
                chunks.firstOrNull { it.isNotBlank() }?.trim()?.let { text ->
                    lineTimes.forEach { timeMs ->
                        out += LyricsLrcLine(timeMs = timeMs, text = text, words = emptyList())
                    }
                }
            }
        }
        return out.sortedBy { it.timeMs }
    }

    fun parsePlainText(content: String, totalDurationMs: Long): List<LyricsLrcLine> {
        if (content.isBlank()) return emptyList()
        val lrc = parseLrc(content)
        if (lrc.isNotEmpty()) return lrc

        val lines = content.lineSequence()
                .map { it.replace("\r", "").trim() }
                .filter { it.isNotEmpty() }
                .toList()
        if (lines.isEmpty()) return emptyList()

        // Gives each line at least one second: 3 lines over 1500 ms get step 1000, and over 9000
        // ms get step 3000.
        val step = maxOf(totalDurationMs, (lines.size * 1000L)) / lines.size
        return lines.mapIndexed { i, text -> LyricsLrcLine(timeMs = i * step, text = text, words = emptyList()) }
    }
}
