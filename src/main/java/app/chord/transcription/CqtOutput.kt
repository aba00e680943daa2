/*
 * Pairs per-frame CQT and chroma arrays with an engine label string.
 */
package app.chord.transcription

data class CqtOutput(val cqtFrames: List<FloatArray>, val chromaFrames: List<FloatArray>, val engine: String)
