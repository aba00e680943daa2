/*
 * A serializable pairing of a duration in milliseconds with its chord segments.
 */
package app.chord.transcription

internal data class Entry(
    val durationMs: Int,
    val segments: List<ChordSegment>
) : java.io.Serializable
