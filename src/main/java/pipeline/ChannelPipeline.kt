package pipeline

import app.chord.transcription.ChordHeadProbabilities

/**
 * Collects the six head outputs of chunked chord inference, frame by frame, into one list per
 * head (triad, bass, 7th, 9th, 11th, 13th).
 */
class ChannelPipeline(initialCapacity: Int) {
    val triads = ArrayList<FloatArray>(initialCapacity)
    val bass = ArrayList<FloatArray>(initialCapacity)
    val sevenths = ArrayList<FloatArray>(initialCapacity)
    val ninths = ArrayList<FloatArray>(initialCapacity)
    val elevenths = ArrayList<FloatArray>(initialCapacity)
    val thirteenths = ArrayList<FloatArray>(initialCapacity)

    /** Appends frames [start, end) of every head. */
    fun addHeads(heads: ChordHeadProbabilities, start: Int, end: Int) {
        for (t in start until end) {
            triads.add(heads.triad[t])
            bass.add(heads.bass[t])
            sevenths.add(heads.seventh[t])
            ninths.add(heads.ninth[t])
            elevenths.add(heads.eleventh[t])
            thirteenths.add(heads.thirteenth[t])
        }
    }
}
