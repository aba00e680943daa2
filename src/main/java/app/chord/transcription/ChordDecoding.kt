/*
 * Stateless pipeline steps. findAudioTrack picks the track and decodePcm turns it into mono
 * floats. nativeCqt, applyCalibration and chromaOf produce per-frame features. Per-frame label
 * posteriors are decoded by viterbi, or by decodeChords for six-head output, which maps the triad
 * head onto the label list first. Both rely on parseLabel for each label's root and tones.
 * buildSegments turns the frame path into timed segments, and writeChordTxt saves them as text.
 */
package app.chord.transcription

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.welnedor.chordtranscription.NativeHybridCqt
import java.io.File
import java.nio.ByteOrder
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The steps of [ChordAnalyzer] around the model: audio decoding, CQT/chroma helpers, chord label
 * parsing, HMM (Viterbi) decoding of per-frame label posteriors, and turning the decoded frames
 * into timed chord segments and a chord text file.
 */
internal object ChordDecoding {
    /**
     * Keys are uppercase because parseLabel uppercases the root; enharmonic spellings share an
     * index (DB and C# are 1, CB is 11, B# is 0).
     */
    private val NOTE_INDEX = mapOf(
        "C" to 0, "C#" to 1, "DB" to 1, "D" to 2, "D#" to 3, "EB" to 3, "E" to 4, "FB" to 4, "E#" to 5,
        "F" to 5, "F#" to 6, "GB" to 6, "G" to 7, "G#" to 8, "AB" to 8, "A" to 9, "A#" to 10, "BB" to 10,
        "B" to 11, "CB" to 11, "B#" to 0,
    )
    /** Triad-head qualities, in the order the head's 72 chord classes (after N) cycle through. */
    private val TRIAD_QUALITIES = arrayOf("maj", "min", "dim", "aug", "sus2", "sus4")

    /** Timeline of decoded frames and the merged chord segments. */
    class Timeline(val timelineFrames: List<TimelineFrame>, val segments: List<ChordSegment>)

    /** Index of the first audio track of the extractor, or -1. */
    fun findAudioTrack(extractor: MediaExtractor): Int {
        // Picks the first track whose MIME type starts with "audio/".
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)
            if (mime != null && mime.startsWith("audio/")) return i
        }
        return -1
    }

    /**
     * Decodes the selected track to mono float samples (-1..1), stopping at the request's maximum
     * duration.
     */
    fun decodePcm(extractor: MediaExtractor, codec: MediaCodec, request: TranscribeRequest): PreprocessResult {
        val info = MediaCodec.BufferInfo()
        var sampleRate = 0
        var channels = 1
        // Starts at 65,536 samples and grows as needed.
        var out = FloatArray(1 shl 16)
        var count = 0
        var inputDone = false
        var outputDone = false
        // Unlimited until the output format, and with it the sample rate, is known.
        var maxSamples = Long.MAX_VALUE
        var idleAfterInput = 0
        // Each pass feeds at most one input buffer and drains at most one output buffer, each wait
        // lasting up to 10 ms.
        while (!outputDone) {
            if (!inputDone) {
                val inIndex = codec.dequeueInputBuffer(10_000L)
                if (inIndex >= 0) {
                    val buffer = codec.getInputBuffer(inIndex)!!
                    val size = extractor.readSampleData(buffer, 0)
                    if (size < 0) {
                        // A negative size means the extractor has no more samples; an empty buffer
                        // carrying the end-of-stream flag is queued.
                        codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val outIndex = codec.dequeueOutputBuffer(info, 10_000L)
            if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val format = codec.outputFormat
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                channels = max(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
                // The duration cap in samples: 30,000 ms at 44,100 Hz gives 1,323,000.
                maxSamples = request.maxDurationMs.toLong() * sampleRate / 1000L
            } else if (outIndex >= 0) {
                // Covers a decoder that hands out data before it reports a format change.
                if (sampleRate == 0) {
                    val format = codec.outputFormat
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = max(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
                    maxSamples = request.maxDurationMs.toLong() * sampleRate / 1000L
                }
                // A duplicate is used so that changing position and limit does not disturb the
                // codec's own buffer; the window is offset..offset+size.
                val bytes = codec.getOutputBuffer(outIndex)!!.duplicate()
                bytes.limit(info.offset + info.size)
                bytes.position(info.offset)
                // Reads the output as 16-bit samples in native byte order; dividing by 32768 maps
                // them to -1 up to just under 1.
                val shorts = bytes.order(ByteOrder.nativeOrder()).asShortBuffer()
                // Integer division drops an incomplete trailing frame.
                val frames = shorts.remaining() / channels
                // Doubles the array, or grows it to exactly count + frames when that is larger.
                if (count + frames > out.size) out = out.copyOf(max(out.size * 2, count + frames))
                for (f in 0 until frames) {
                    var sum = 0f
                    for (c in 0 until channels) sum += shorts.get() / 32768f
                    // Channels are averaged, so a stereo frame of 0.5 and -0.5 becomes 0.
                    out[count++] = sum / channels
                }
                codec.releaseOutputBuffer(outIndex, false)
                // The last buffer can push count past maxSamples; the overshoot is cut off below.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || count >= maxSamples) outputDone = true
            } else if (inputDone && outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // A decoder that stops producing output after end of input ends the decode.
                if (++idleAfterInput > 100) outputDone = true
            }
        }
        // Cuts back to the cap: 1,400,000 decoded with a cap of 1,323,000 keeps 1,323,000.
        val samples = if (count > maxSamples) maxSamples.toInt() else count
        // Computed from the kept samples: 1,323,000 × 1000 / 44,100 = 30,000 ms.
        val durationMs = if (sampleRate > 0) (samples * 1000L / sampleRate).toInt() else 0
        return PreprocessResult(out.copyOf(samples), sampleRate, durationMs)
    }

    /** CQT frames from the native library; the second value names the engine. */
    fun nativeCqt(waveform: FloatArray, config: CqtConfig): Pair<List<FloatArray>, String> {
        val hop = config.hopLength.coerceAtLeast(1)
        // One frame per hop plus one: 44,100 samples with hop 512 give 87 frames.
        val numFrames = waveform.size / hop + 1
        val pad = if (config.centerPad) config.frameSize / 2 else 0
        // Whole octaves covered by the bins, at least one: 84 bins at 12 per octave give 7.
        val octaves = max(1, config.nBins / config.binsPerOctave.coerceAtLeast(1))
        val flat = NativeHybridCqt.instance.nativeExtractCqt(
            waveform, config.sampleRate, numFrames, hop, pad, config.binsPerOctave, config.fMinHz, octaves,
            config.spectrumMode == "power", 2,
        )
        val bins = config.nBins.coerceAtLeast(1)
        // The native result is one flat array of nBins values per frame; it is sliced back into
        // frames, and a trailing partial frame is dropped.
        return List(flat.size / bins) { frame -> flat.copyOfRange(frame * bins, frame * bins + bins) } to "native_hybrid"
    }

    /** Applies per-bin scale and bias; frames are returned unchanged without calibration. */
    fun applyCalibration(frames: List<FloatArray>, calibration: CqtCalibrationConfig?): List<FloatArray> {
        // Without calibration the same list instance is returned.
        if (calibration == null) return frames
        return frames.map { frame ->
            FloatArray(frame.size) { i ->
                val scale = calibration.scale.getOrElse(i) { 1f }
                val bias = calibration.bias.getOrElse(i) { 0f }
                frame[i] * scale + bias
            }
        }
    }

    /** Folds each CQT frame onto the 12 pitch classes (C = 0), normalized to a maximum of 1. */
    fun chromaOf(features: List<FloatArray>, config: CqtConfig): List<FloatArray> {
        val perOctave = config.binsPerOctave.coerceAtLeast(1)
        // The pitch class of bin 0 anchors the folding.
        val basePitchClass = pitchClassOf(config.fMinHz)
        return features.map { frame ->
            val chroma = FloatArray(12)
            for (bin in frame.indices) {
                // Bin offset in semitones: with 36 bins per octave, bin 7 gives 7 × 12 / 36 =
                // 2.33, which rounds to 2. Negative energies count as 0.
                val semitone = (bin * 12f / perOctave).roundToInt()
                // mod keeps the index in 0..11, even for a negative sum.
                chroma[(basePitchClass + semitone).mod(12)] += max(frame[bin], 0f)
            }
            normalizeInPlace(chroma)
            chroma
        }
    }

    /** Scales the values so that the largest becomes 1 (all-zero input stays zero). */
    fun normalizeInPlace(values: FloatArray) {
        var peak = 0f
        for (v in values) if (v > peak) peak = v
        if (peak > 0f) for (i in values.indices) values[i] /= peak
    }

    /** Pitch class (C = 0 .. B = 11) of the equal-tempered note nearest to a frequency. */
    fun pitchClassOf(frequencyHz: Float): Int {
        if (frequencyHz <= 0f) return 0
        // Converts to a MIDI number: 440 Hz is 69, giving 9 (A); 32.70 Hz is about 24, giving 0
        // (C).
        val midi = 69.0 + 12.0 * log2(frequencyHz / 440.0)
        return midi.roundToInt().mod(12)
    }

    /** Parses a label like "C:maj", "A:min7", "F#:sus4/5" or "N" into root and chord tones. */
    fun parseLabel(label: String): LabelState2 {
        val trimmed = label.trim()
        // An empty label, "N" or "X" is a no-chord state with root 0 and no tones.
        if (trimmed.isEmpty() || trimmed == "N" || trimmed == "X") {
            return LabelState2(trimmed, true, 0, "", IntArray(0), 0f)
        }
        // The bass after '/' is ignored: "F#:sus4/5" gives root "F#" and quality "sus4", and "G/B"
        // has no colon, so it is G major.
        val rootPart = trimmed.substringBefore(':').substringBefore('/')
        val quality = if (':' in trimmed) trimmed.substringAfter(':').substringBefore('/') else "maj"
        // An unrecognised root falls back to C (0).
        val root = NOTE_INDEX[rootPart.uppercase()] ?: 0
        // An unrecognised quality gives the major triad.
        val intervals = when (quality.lowercase()) {
            "min", "minor", "m" -> intArrayOf(0, 3, 7)
            "7" -> intArrayOf(0, 4, 7, 10)
            "maj7" -> intArrayOf(0, 4, 7, 11)
            "min7", "m7" -> intArrayOf(0, 3, 7, 10)
            "dim" -> intArrayOf(0, 3, 6)
            "dim7" -> intArrayOf(0, 3, 6, 9)
            "hdim7" -> intArrayOf(0, 3, 6, 10)
            "aug" -> intArrayOf(0, 4, 8)
            "sus2" -> intArrayOf(0, 2, 7)
            "sus4" -> intArrayOf(0, 5, 7)
            "min6" -> intArrayOf(0, 3, 7, 9)
            "maj6", "6" -> intArrayOf(0, 4, 7, 9)
            "9" -> intArrayOf(0, 4, 7, 10, 2)
            else -> intArrayOf(0, 4, 7)
        }
        // The root counts a little more than the other chord tones, less so in richer chords.
        return LabelState2(trimmed, false, root, quality, intervals, 1f / intervals.size)
    }

    /**
     * Most likely label path through per-frame label posteriors, with transitions that favour
     * staying on a chord and penalise root changes more than quality changes. O(frames × labels).
     */
    fun viterbi(
        emissions: List<FloatArray>,
        chordLabels: List<String>,
        decodeConfig: DecodeConfig,
        transitionConfig: HmmTransitionConfig,
        labelPriorConfig: HmmPriorConfig,
    ): List<FramePrediction> {
        val labelCount = chordLabels.size
        if (emissions.isEmpty() || labelCount == 0) return emptyList()
        val parsed = chordLabels.map { parseLabel(it) }
        val isN = BooleanArray(labelCount) { parsed[it].isN }
        val roots = IntArray(labelCount) { parsed[it].root }
        // The chord prior mass is shared equally among the chord labels; the count is at least 1,
        // so a list of only N labels does not divide by zero.
        val chordCount = isN.count { !it }.coerceAtLeast(1)
        // The 1e-9 floor makes a zero probability score about -20.7 instead of negative infinity.
        fun lg(p: Float) = ln(p.coerceAtLeast(1e-9f).toDouble())
        // A non-positive strength means 1; each transition log-probability is multiplied by it.
        val strength = if (decodeConfig.transitionStrength > 0f) decodeConfig.transitionStrength.toDouble() else 1.0
        val stay = lg(transitionConfig.sameProb) * strength
        val toN = lg(transitionConfig.toNProb) * strength
        val fromN = lg(transitionConfig.fromNProb) * strength
        val rootChange = lg(transitionConfig.changeRootProb) * strength
        val qualityChange = lg(transitionConfig.changeQualityProb) * strength
        // Frame 0 scores are the log prior plus the log emission; a label beyond the emission
        // array counts as probability 0.
        var score = DoubleArray(labelCount) { j ->
            val prior = if (isN[j]) labelPriorConfig.nProb else labelPriorConfig.chordMass / chordCount
            lg(prior) + lg(emissions[0].getOrElse(j) { 0f })
        }
        val back = Array(emissions.size) { IntArray(labelCount) }
        // Rather than trying all labels × labels transitions, each frame keeps the best and
        // second-best chord per root plus the best N, so each label checks 12 roots and N.
        for (t in 1 until emissions.size) {
            // Best and second best previous chord state per root, and overall best N state.
            val best1 = DoubleArray(12) { Double.NEGATIVE_INFINITY }
            val best1At = IntArray(12) { -1 }
            val best2 = DoubleArray(12) { Double.NEGATIVE_INFINITY }
            val best2At = IntArray(12) { -1 }
            var bestN = Double.NEGATIVE_INFINITY
            var bestNAt = -1
            for (i in 0 until labelCount) {
                val s = score[i]
                if (isN[i]) {
                    if (s > bestN) { bestN = s; bestNAt = i }
                    continue
                }
                val r = roots[i]
                if (s > best1[r]) {
                    // The previous best of this root moves down to second place.
                    best2[r] = best1[r]; best2At[r] = best1At[r]; best1[r] = s; best1At[r] = i
                } else if (s > best2[r]) {
                    best2[r] = s; best2At[r] = i
                }
            }
            var bestChord = Double.NEGATIVE_INFINITY
            var bestChordAt = -1
            for (r in 0 until 12) if (best1[r] > bestChord) { bestChord = best1[r]; bestChordAt = best1At[r] }
            val next = DoubleArray(labelCount)
            val frame = emissions[t]
            for (j in 0 until labelCount) {
                // Staying on the same label is the first candidate; the moves below replace it
                // only when they score higher.
                var value = score[j] + stay
                var from = j
                if (isN[j]) {
                    // N can be entered only from the overall best chord state.
                    if (bestChordAt >= 0 && bestChord + toN > value) { value = bestChord + toN; from = bestChordAt }
                } else {
                    val r = roots[j]
                    if (bestNAt >= 0 && bestN + fromN > value) { value = bestN + fromN; from = bestNAt }
                    // If j is itself the best of its root, the second best is used, so a label is
                    // never counted as changing quality from itself.
                    val sameRootOther = if (best1At[r] != j) best1[r] to best1At[r] else best2[r] to best2At[r]
                    if (sameRootOther.second >= 0 && sameRootOther.first + qualityChange > value) {
                        value = sameRootOther.first + qualityChange; from = sameRootOther.second
                    }
                    // A root change comes from the best state of each other root.
                    for (otherRoot in 0 until 12) {
                        if (otherRoot != r && best1At[otherRoot] >= 0 && best1[otherRoot] + rootChange > value) {
                            value = best1[otherRoot] + rootChange; from = best1At[otherRoot]
                        }
                    }
                }
                // The emission is added after the predecessor is chosen.
                next[j] = value + lg(frame.getOrElse(j) { 0f })
                back[t][j] = from
            }
            score = next
        }
        // Backtracking starts from the best final state; back[0] is never followed further.
        var state = score.indices.maxByOrNull { score[it] } ?: 0
        val path = IntArray(emissions.size)
        for (t in emissions.indices.reversed()) {
            path[t] = state
            state = back[t][state]
        }
        return path.mapIndexed { t, j ->
            val confidence = emissions[t].getOrElse(j) { 0f }
            // Applied after decoding: with nThreshold 0.3, a frame whose chosen label has
            // posterior 0.2 is written as N. The path itself is not changed.
            val label = if (decodeConfig.lowConfidenceToN && confidence < decodeConfig.nThreshold) "N" else chordLabels[j]
            FramePrediction(label, confidence)
        }
    }

    /**
     * Decodes the six-head model output: the triad head gives, per frame, a posterior over N and
     * 12 roots × 6 qualities; it is mapped onto the label list (by root and chord tones) and
     * decoded with the same HMM as single-head output.
     */
    fun decodeChords(
        inference: ChordHeadProbabilities,
        chordLabels: List<String>,
        decodeConfig: DecodeConfig,
    ): List<FramePrediction> {
        val parsed = chordLabels.map { parseLabel(it) }
        val emissions = inference.triad.map { triad ->
            FloatArray(chordLabels.size) { j ->
                val label = parsed[j]
                if (label.isN) {
                    // Every N-type label takes the triad head's no-chord value at index 0.
                    triad.getOrElse(0) { 0f }
                } else {
                    // Quality comes from the tone pattern. Dim, aug, sus2 and sus4 match exactly;
                    // any other chord with a minor third counts as min, so min7 and hdim7 both
                    // give 1; anything else, such as 7 or maj7, counts as maj.
                    val quality = when {
                        label.intervals.contentEquals(intArrayOf(0, 3, 6)) -> 2
                        label.intervals.contentEquals(intArrayOf(0, 4, 8)) -> 3
                        label.intervals.contentEquals(intArrayOf(0, 2, 7)) -> 4
                        label.intervals.contentEquals(intArrayOf(0, 5, 7)) -> 5
                        label.intervals.size > 1 && label.intervals[1] == 3 -> 1
                        else -> 0
                    }
                    // The index is 1 + root × 6 + quality, so A:min is 1 + 9 × 6 + 1 = 56. Indices
                    // run from 1 to 72.
                    triad.getOrElse(1 + label.root * TRIAD_QUALITIES.size + quality) { 0f }
                }
            }
        }
        val penalty = decodeConfig.xhmmTransitionPenalty.coerceIn(0f, 1f)
        // With penalty 0 the first argument is 0.95 and the fourth 0.03; with penalty 1 they
        // become 0.45 and 0.13.
        val transition = HmmTransitionConfig(1f - penalty * 0.5f - 0.05f, 0.05f, 0.1f, 0.03f + penalty * 0.1f, 0.05f)
        // The two prior arguments are 0.9 and 0.1 when decoding starts from N, and 0.2 and 0.8
        // otherwise.
        val prior = HmmPriorConfig(if (decodeConfig.xhmmStartFromN) 0.9f else 0.2f, if (decodeConfig.xhmmStartFromN) 0.1f else 0.8f)
        return viterbi(emissions, chordLabels, decodeConfig, transition, prior)
    }

    /**
     * Spreads the decoded frames evenly over the duration and merges runs of one label into
     * segments; a segment shorter than the config's minimum chord duration joins the one before.
     */
    fun buildSegments(frames: List<FramePrediction>, durationMs: Int, decodeConfig: DecodeConfig): Timeline {
        if (frames.isEmpty() || durationMs <= 0) return Timeline(emptyList(), emptyList())
        // Each frame gets an equal share of the duration: 30,000 ms over 600 frames is 50 ms, so
        // frame 3 spans 150 to 200 ms.
        val frameMs = durationMs.toDouble() / frames.size
        val timeline = frames.mapIndexed { i, f ->
            TimelineFrame((i * frameMs).toInt(), ((i + 1) * frameMs).toInt(), f.label, f.confidence)
        }
        val segments = ArrayList<ChordSegment>()
        var start = 0
        while (start < timeline.size) {
            var end = start
            var confidenceSum = 0f
            // Collects the run of consecutive frames that share the start frame's label.
            while (end < timeline.size && timeline[end].label == timeline[start].label) {
                confidenceSum += timeline[end].confidence
                end++
            }
            // The segment's confidence is the mean confidence of its frames.
            val segment = ChordSegment(timeline[start].startMs, timeline[end - 1].endMs, timeline[start].label, confidenceSum / (end - start))
            val last = segments.lastOrNull()
            // A short segment, or one repeating the last label, only stretches the previous
            // segment, which keeps its own label and confidence. With a 300 ms minimum, C 0–2000
            // followed by G 2000–2100 becomes C 0–2100. The first segment is always kept.
            if (last != null && (segment.endMs - segment.startMs < decodeConfig.minChordDurationMs || last.label == segment.label)) {
                segments[segments.size - 1] = last.copy(endMs = segment.endMs)
            } else {
                segments.add(segment)
            }
            start = end
        }
        return Timeline(timeline, segments)
    }

    /** Writes one "start end label" line per segment, times in seconds. */
    fun writeChordTxt(path: String, segments: List<ChordSegment>) {
        val file = File(path)
        // Missing parent directories are created, and an existing file is overwritten.
        file.parentFile?.mkdirs()
        // Locale.US keeps a decimal point, so 1500 ms is written as "1.500". A trailing newline is
        // added only when there are segments.
        file.writeText(
            segments.joinToString(separator = "\n", postfix = if (segments.isEmpty()) "" else "\n") {
                "%.3f\t%.3f\t%s".format(java.util.Locale.US, it.startMs / 1000.0, it.endMs / 1000.0, it.label)
            },
        )
    }

}
