/*
 * Pairs per-frame predictions with timeline segments that carry millisecond bounds.
 */
package app.chord.transcription

data class SegmentOutput(val timelineFrames: List<FramePrediction>, val segments: List<TimelineFrame>)
