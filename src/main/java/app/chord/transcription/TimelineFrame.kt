/*
 * One labeled span from startMs to endMs, with its confidence score.
 */
package app.chord.transcription

data class TimelineFrame(val startMs: Int, val endMs: Int, val label: String, val confidence: Float)
