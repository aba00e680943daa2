/*
 * Transcription output: frames, segments, an optional chord text path, the duration, and debug
 * metadata that defaults to null.
 */
package app.chord.transcription

data class TranscribeResult(
    val timelineFrames: List<TimelineFrame>,
    val chordSegments: List<ChordSegment>,
    val chordTxtPath: String?,
    val durationMs: Int,
    val debugMeta: Map<String, Any>? = null
)
