/*
 * One chord label with its confidence score, predicted for a frame.
 */
package app.chord.transcription

data class FramePrediction(val label: String, val confidence: Float)
