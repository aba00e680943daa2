/*
 * Stand-in for the Basic Pitch note model (basic_pitch.onnx), which the app does not ship: it gives
 * the model's three heads for one window of 43844 samples at 22050 Hz (172 frames, 256 samples
 * apart) by a simple rule. Each frame's pitch is estimated with the app's own [YinPitchDetector]
 * over 2048 samples centred on the frame; the note head is the detector's confidence at that MIDI
 * pitch (88 pitches, MIDI 21..108), the onset head is 1 where a note starts (the frame becomes
 * voiced or its rounded pitch changes), and the contour head (3 bins per semitone) holds the
 * confidence at the bin nearest the pitch. Silent or unvoiced frames are all 0.
 */
package app.pitch

import kotlin.math.roundToInt

class BasicPitchStandIn : PitchEngine {
    override fun openSession(input: FloatArray): BasicPitchOutput {
        val note = Array(FRAMES) { FloatArray(PITCHES) }
        val onset = Array(FRAMES) { FloatArray(PITCHES) }
        val contour = Array(FRAMES) { FloatArray(PITCHES * 3) }
        val detector = YinPitchDetector(SAMPLE_RATE, 1, HOP)
        val chunk = ShortArray(HOP)
        var previous = -1
        for (k in 0 until FRAMES) {
            val from = k * HOP
            val n = (input.size - from).coerceIn(0, HOP)
            for (i in 0 until n) chunk[i] = (input[from + i].coerceIn(-1f, 1f) * 32767f).toInt().toShort()
            // The estimate made once chunk k is in covers the 2048 samples before it, whose centre
            // is frame k - 3.
            val frame = k - 3
            val result = detector.detectPitches(chunk, n, 0L).firstOrNull()
            val pitch = if (result == null) -1 else result.midiNote.roundToInt() - MIDI_OFFSET
            if (frame < 0) continue
            if (result == null || pitch !in 0 until PITCHES) {
                previous = -1
                continue
            }
            note[frame][pitch] = result.confidence
            if (pitch != previous) onset[frame][pitch] = 1f
            val bin = ((result.midiNote - MIDI_OFFSET) * 3).roundToInt().coerceIn(0, PITCHES * 3 - 1)
            contour[frame][bin] = result.confidence
            previous = pitch
        }
        return BasicPitchOutput(note, onset, contour)
    }

    override fun close() {}

    private companion object {
        const val SAMPLE_RATE = 22050
        const val HOP = 256
        const val FRAMES = 172
        const val PITCHES = 88
        const val MIDI_OFFSET = 21
    }
}
