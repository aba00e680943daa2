package app.pitch

import android.content.Context
import pcm.AudioFileReader
import pitch.MidiNote
import java.io.File
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sqrt
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch.BasicPitchTrackGenerator.Engine

/**
 * Vocal note detection: turns a vocal stem into a list of [MidiNote]s for the
 * karaoke note highway.
 *
 * Pipeline
 * (1) **Decode** the stem to mono PCM via [AudioFileReader], reading at most
 *     `maxAudioMs` of audio.
 * (2) **Run the model** over the audio resampled to 22050 Hz: 3840 zero
 *     samples are prepended, the model runs on overlapping windows of 43844
 *     samples that start 36164 samples apart, and 15 frames are dropped at
 *     both ends of every window's output.
 * (3) **Onsets-and-frames decode** — for each of the 88 pitches
 *     (MIDI 21..108):
 *       - notes starting at local peaks of the onset matrix at or above
 *         [onsetThreshold],
 *       - notes from the note matrix at or above [noteThreshold] that do not
 *         mostly overlap an onset note of the same pitch,
 *       - notes shorter than [minNoteMs] worth of frames are skipped.
 * (4) **Clean up**: merge same-pitch notes across short gaps, fold short
 *     notes into their neighbours and resolve overlapping notes.
 * (5) **Convert** to [MidiNote]s with offsets relative to the median pitch and
 *     drop notes that are much quieter than the loudest one.
 */
class NoteDetector(context: Context) {

    // Decoder thresholds and note clean-up limits.
    private val onsetThreshold = 0.45f
    private val noteThreshold = 0.3f
    private val minNoteMs = 256L
    private val shortNoteMs = 500L    // notes shorter than this are folded into a neighbour
    private val maxGapMs = 500L     // max gap between notes that get merged
    private val maxPitchJump = 3     // max semitones between a short note and its merge target
    private val pitchMergeTolerance = 1 // max semitones between overlapping notes that get merged
    private val maxFrame = 240L      // min length in ms of a part kept when overlapping notes are split

    private val model: PitchEngine = run {
        val name = "basic_pitch.onnx"
        val appContext = context.applicationContext
        when (Engine.ONNX) {
            Engine.TFLITE -> BasicPitchTfliteModel(appContext, name)
            Engine.ONNX -> runCatching { BasicPitchOnnxModel(appContext, name) }.getOrElse { BasicPitchStandIn() }
        }
    }

    /**
     * Transcribe at most [maxAudioMs] of [stem]. [cancelled] is polled
     * between model windows and once after the model has run, so a long
     * song can be aborted from another thread.
     */
    fun transcribe(
        stem: File,
        maxAudioMs: Int,
        cancelled: () -> Boolean,
    ): List<MidiNote> {
        // (1) decode
        val reader = AudioFileReader.open(stem)
        val sourceSampleRate = reader.sampleRate.toInt()
        val monoPcm = try {
            val channels = reader.channels.coerceAtLeast(1)
            // A reported blockAlign smaller than 16-bit samples for every channel is replaced by
            // channels × 2. Any extra bytes per frame are skipped below.
            val blockAlign = reader.blockAlign.takeIf { it >= channels * 2 } ?: (channels * 2)
            val maxSamples = (sourceSampleRate.toDouble() * (maxAudioMs.toDouble() / 1000.0))
                .roundToInt().coerceAtLeast(1)
            val out = FloatArray(maxSamples)
            var written = 0
            val buf = ByteArray(blockAlign * 2048)
            while (written < maxSamples) {
                val raf = reader.raf ?: break
                val read = raf.read(buf)
                if (read <= 0) break
                var o = 0
                val frameCount = read / blockAlign
                for (f in 0 until frameCount) {
                    if (written >= maxSamples) break
                    var acc = 0f
                    for (ch in 0 until channels) {
                        val lo = buf[o].toInt() and 0xFF
                        val hi = buf[o + 1].toInt()
                        // Samples are 16-bit little-endian; toShort sign-extends the high byte.
                        val s16 = ((hi shl 8) or lo).toShort().toInt()
                        acc += s16 / 32768f
                        o += 2
                    }
                    // Channels are averaged so the mono value stays in [-1, 1).
                    out[written++] = acc / channels
                    val tail = blockAlign - (channels * 2)
                    if (tail > 0) o += tail
                }
            }
            out.copyOf(written)
        } finally {
            // The reader is closed even when decoding throws.
            reader.close()
        }
        if (monoPcm.isEmpty() || sourceSampleRate <= 0) return emptyList()

        // (2) Resample to 22050 Hz with linear interpolation, then run the
        // model over overlapping windows of the zero-padded audio.
        val audio22k = if (monoPcm.isEmpty()) FloatArray(0)
            else if (sourceSampleRate == SAMPLE_RATE) monoPcm.copyOf()
            else run {
                val ratio = sourceSampleRate.toDouble() / SAMPLE_RATE
                // For example, at 44100 Hz the ratio is 2.0, so 1000 samples become 500, and
                // output i reads source position 2i.
                val outLen = (monoPcm.size.toDouble() / ratio).roundToInt().coerceAtLeast(1)
                val r = FloatArray(outLen)
                for (i in 0 until outLen) {
                    val src = i * ratio
                    val i0 = floor(src).toInt().coerceIn(monoPcm.indices)
                    // At the last source sample, i1 is clamped to i0, so the value repeats.
                    val i1 = (i0 + 1).coerceIn(monoPcm.indices)
                    val frac = (src - i0).toFloat()
                    r[i] = monoPcm[i0] + (monoPcm[i1] - monoPcm[i0]) * frac
                }
                r
            }
        val modelOut = when {
                audio22k.isEmpty() -> BasicPitchOutput(emptyArray(), emptyArray(), emptyArray())
                else -> {
                    // segLen minus segStep is 7680 samples, which is 2 × 15 frames × 256; zpad is
                    // 3840, or 15 × 256. Dropping 15 frames from each end of a window therefore
                    // leaves the kept frames of consecutive windows back to back.
                    val zpad = 3840                     // leading zero samples
                    val segLen = 43844                  // samples per model window
                    val segStep = 36164                 // samples between window starts
                    val segOut = 142                    // frames kept per window step
                    val totalIn = audio22k.size + zpad
                    val paddedAudio = FloatArray(totalIn).also { arr ->
                        audio22k.copyInto(arr, destinationOffset = zpad)
                    }
                    val noteRows = ArrayList<FloatArray>()
                    val onsetRows = ArrayList<FloatArray>()
                    val contourRows = ArrayList<FloatArray>()
                    var winStart = 0
                    while (winStart < totalIn) {
                        // If cancelled here, the loop stops and the check after the model returns
                        // an empty list.
                        if (cancelled()) break
                        val segLenClamped = minOf(segLen, totalIn - winStart)
                        // The final window is shorter than segLen, so the rest of segIn stays
                        // zero.
                        val segIn = FloatArray(segLen)
                        paddedAudio.copyInto(segIn, startIndex = winStart, endIndex = winStart + segLenClamped)
                        val r = model.openSession(segIn)
                        collectTailFrames(r.note, noteRows)
                        collectTailFrames(r.onset, onsetRows)
                        collectTailFrames(r.contour, contourRows)
                        winStart += segStep
                    }
                    // This trims the frames produced by the zero padding after the audio. For
                    // example, 220500 samples (10 s) / 36164 × 142 = 865.8, so 865 frames are
                    // kept.
                    val targetFrames = (audio22k.size.toDouble() / segStep * segOut).toInt()
                    val keep = targetFrames.coerceAtMost(noteRows.size)
                    BasicPitchOutput(
                        note = noteRows.take(keep).toTypedArray(),
                        onset = onsetRows.take(keep).toTypedArray(),
                        contour = contourRows.take(keep).toTypedArray(),
                    )
                }
            }
        if (cancelled()) return emptyList()

        val note = modelOut.note
        val onset = modelOut.onset
        val contour = modelOut.contour
        if (note.isEmpty() || onset.isEmpty()) return emptyList()
        // Rows missing from the contour read as 0 through valueAt.
        val minFrames = minOf(note.size, onset.size)

        // (3) Decode the onset and note matrices into raw notes. A note ends
        // once its smoothed energy stays below `fallEnergyThreshold`
        // (0.4 × [noteThreshold]) for more than 11 frames.
        val nFrames = minFrames
        // 256 ms × 22050 / 1000 / 256 = 22.05, which rounds up to 23 frames.
        val minNoteFrames = Math.ceil(minNoteMs.toDouble() / 1000.0 * 22050.0 /
                FRAME_HOP).toInt().coerceAtLeast(1)
        val energyThreshold = noteThreshold
        // 0.4 × 0.3 = 0.12. coerceAtMost keeps the fall threshold from exceeding the note
        // threshold.
        val fallEnergyThreshold = (0.4f * energyThreshold).coerceAtMost(energyThreshold)

        // onsetNotes: notes that start at a local peak of the onset matrix
        val onsetNotes = ArrayList<RawNote>()
        for (pitch in 0 until 88) {
            var t = 0
            while (t < nFrames) {
                val v = valueAt(onset, t, pitch)
                if (!(v < onsetThreshold)) {
                    val prev = if (t > 0) valueAt(onset, t - 1, pitch) else 0f
                    val next = if (t + 1 < nFrames) valueAt(onset, t + 1, pitch) else 0f
                    // On a flat top, only the first equal frame starts a note, because the scan
                    // then jumps past it.
                    if (v >= prev && v >= next) {
                        val est = estimateNote(note, contour, t, pitch, nFrames, v, fallEnergyThreshold)
                        val activeEnd = est.activeEndFrame
                        if (activeEnd - t >= minNoteFrames) {
                            val startMs = frameToMillis(t).coerceAtLeast(0L)
                            val endMs = frameToMillis(activeEnd)
                                .coerceAtLeast(startMs + minNoteMs)
                                .coerceAtMost(maxAudioMs.toLong())
                            if (endMs > startMs) {
                                onsetNotes += RawNote(
                                    startMs, endMs,
                                    pitch + MIDI_OFFSET,
                                    est.amplitude,
                                    est.refinedMidi,
                                )
                            }
                        }
                        // Scanning resumes at the note's end so the same note is not found again;
                        // t always advances at least one frame.
                        t = if (activeEnd < t + 1) t + 1 else activeEnd
                        continue
                    }
                }
                t += 1
            }
        }

        // plainNotes: notes from the note matrix alone, skipped when they mostly
        // overlap an onset note of the same pitch
        val plainNotes = ArrayList<RawNote>()
        for (pitch in 0 until 88) {
            var t = 0
            while (t < nFrames) {
                val v = valueAt(note, t, pitch)
                if (!(v < noteThreshold)) {
                    // Passing 0 as the onset amplitude makes the amplitude the peak of the note
                    // matrix alone.
                    val est = estimateNote(note, contour, t, pitch, nFrames, 0f, fallEnergyThreshold)
                    val activeEnd = est.activeEndFrame
                    if (activeEnd - t >= minNoteFrames) {
                        val startMs = frameToMillis(t).coerceAtLeast(0L)
                        val endMs = frameToMillis(activeEnd)
                            .coerceAtLeast(startMs + minNoteMs)
                            .coerceAtMost(maxAudioMs.toLong())
                        val rawNote = RawNote(
                            startMs, endMs,
                            pitch + MIDI_OFFSET,
                            est.amplitude,
                            est.refinedMidi,
                        )
                        val duplicateOnOnset = onsetNotes.any { other ->
                            other.midi == rawNote.midi &&
                            kotlin.run {
                                val overlapMs = (minOf(other.endMs, rawNote.endMs) -
                                    maxOf(other.startMs, rawNote.startMs)).coerceAtLeast(0L)
                                val shorterMs = minOf(other.endMs - other.startMs,
                                    rawNote.endMs - rawNote.startMs)
                                // For example, an onset note at 1000–2000 ms and a plain note at
                                // 1200–1800 ms overlap by 600 ms out of the shorter 600 ms, a
                                // ratio of 1.0, so the plain note is dropped. Plain notes are only
                                // compared with onset notes, never with each other.
                                overlapMs > 0L && shorterMs > 0L && overlapMs.toFloat() / shorterMs >= 0.6f
                            }
                        }
                        if (endMs > startMs && !duplicateOnOnset) plainNotes += rawNote
                    }
                    t = if (activeEnd >= t + 1) activeEnd else t + 1
                    continue
                }
                t += 1
            }
        }

        // Onset notes followed by the note-matrix notes.
        val smoothedNotes = ArrayList<RawNote>()
        smoothedNotes += onsetNotes
        smoothedNotes += plainNotes

        // Merge same-pitch notes separated by at most [maxGapMs].
        val finalNotes = ArrayList<RawNote>()
        if (smoothedNotes.isNotEmpty()) {
            for (note in smoothedNotes.sortedWith(
                compareBy<RawNote> { it.startMs }
                    .thenBy { it.endMs }
                    .thenByDescending { it.amplitude }
            )) {
                val last = finalNotes.lastOrNull()
                // Only the previous note in start order is compared. A negative gap (overlap) also
                // merges, and a same-pitch note separated by a note of another pitch is not
                // merged.
                if (last != null && note.midi == last.midi &&
                    note.startMs - last.endMs <= maxGapMs) {
                    val amp = note.amplitude > last.amplitude
                    finalNotes[finalNotes.lastIndex] = RawNote(
                        last.startMs,
                        maxOf(last.endMs, note.endMs).coerceAtMost(maxAudioMs.toLong()),
                        if (amp) note.midi else last.midi,
                        maxOf(last.amplitude, note.amplitude),
                        if (amp) note.refinedMidi else last.refinedMidi,
                    )
                } else {
                    finalNotes.add(note)
                }
            }
        }

        var filteredNotes: List<RawNote> = finalNotes
        if (filteredNotes.size > 1) {
            // Fold short notes into their neighbours.
            val batchNotes = finalNotes.sortedWith(
                compareBy<RawNote> { it.startMs }
                    .thenBy { it.endMs }
                    .thenByDescending { it.amplitude }
            )
            filteredNotes = mergeSnarlOverlaps(batchNotes, maxAudioMs)
        }

        if (filteredNotes.size > 1) {
            // Resolve overlaps in start order: notes within [pitchMergeTolerance]
            // semitones merge; otherwise the louder note wins and the rest of the
            // other note is kept when it is at least [maxFrame] ms long.
            val ordered = filteredNotes.sortedWith(compareBy<RawNote> { it.startMs }.thenByDescending { it.amplitude })
            val resolved = ArrayList<RawNote>()
            for (current in ordered) {
                val last = resolved.lastOrNull()
                if (last != null && current.startMs < last.endMs) {
                    val louder = current.amplitude > last.amplitude
                    if (abs(current.midi - last.midi) <= pitchMergeTolerance) {
                        resolved[resolved.lastIndex] = last.copy(
                            endMs = maxOf(last.endMs, current.endMs).coerceAtMost(maxAudioMs.toLong()),
                            midi = if (louder) current.midi else last.midi,
                            amplitude = maxOf(last.amplitude, current.amplitude),
                            refinedMidi = if (louder) current.refinedMidi else last.refinedMidi,
                        )
                        continue
                    }
                    if (louder) {
                        // A louder note that starts at least 240 ms after the earlier one
                        // truncates it at its own start. Otherwise the earlier note is replaced
                        // entirely.
                        if (current.startMs - last.startMs >= maxFrame) {
                            resolved[resolved.lastIndex] = last.copy(endMs = current.startMs)
                            resolved.add(current)
                        } else {
                            resolved[resolved.lastIndex] = current
                        }
                    } else if (current.endMs - last.endMs >= maxFrame) {
                        resolved.add(current.copy(startMs = last.endMs))
                    }
                    continue
                }
                resolved.add(current)
            }
            filteredNotes = resolved
        }

        if (filteredNotes.isEmpty()) return emptyList()

        // (4) Offsets are relative to the median MIDI pitch.
        val medianMidi = filteredNotes.map { it.midi }.sorted()[filteredNotes.size / 2].toFloat()
        val ordered = filteredNotes.sortedWith(compareBy<RawNote> { it.startMs }.thenBy { it.midi })
        val merged = ArrayList<MidiNote>(ordered.size)
        for (note in ordered) {
            val startMs = note.startMs
            // Durations are floored at minNoteMs to match the minimum applied during decoding.
            val durationMs = (note.endMs - note.startMs).coerceAtLeast(minNoteMs)
            val relativeRefinedMidi = note.refinedMidi - medianMidi
            merged.add(MidiNote(startMs, durationMs, relativeRefinedMidi, note.refinedMidi))
        }

        // (5) Drop notes whose RMS energy is below 15% of the loudest note's.
        var result: List<MidiNote> = merged
        if (result.isNotEmpty() && monoPcm.isNotEmpty() && sourceSampleRate > 0) {
            val rms = FloatArray(result.size)
            for (k in result.indices) {
                // Note times map back to sample indices of monoPcm at the source rate, not the
                // resampled audio.
                val startSample = (result[k].startMs / 1000.0 * sourceSampleRate).toInt()
                    .coerceIn(0, monoPcm.size)
                val endSample = (result[k].endMs / 1000.0 * sourceSampleRate).toInt()
                    .coerceIn(startSample, monoPcm.size)
                rms[k] = if (endSample <= startSample) {
                    0f
                } else {
                    var sum = 0.0
                    for (s in startSample until endSample) {
                        val x = monoPcm[s].toDouble()
                        sum += x * x
                    }
                    sqrt(sum / (endSample - startSample)).toFloat()
                }
            }
            val loudest = rms.maxOrNull()
            if (loudest != null && !(loudest <= 0f)) {
                // The threshold never drops below 0.01. A loudest RMS of 0.2 gives 0.03; a loudest
                // RMS of 0.05 gives 0.0075, which is raised to 0.01.
                val threshold = maxOf(0.01f, loudest * 0.15f)
                result = result.filterIndexed { k, _ -> rms[k] >= threshold }
            }
        }
        return result
    }

    /**
     * Repeatedly folds the first note shorter than [shortNoteMs] into its
     * nearest neighbour that lies within [maxGapMs] and [maxPitchJump]
     * semitones, until no such note is left or `notes.size + 1` passes ran.
     */
    private fun mergeSnarlOverlaps(notes: List<RawNote>, maxAudioMs: Int): List<RawNote> {
        val kept = ArrayList<RawNote>(notes)
        // Every merge removes one note, so at most `size` passes can merge. The extra pass is the
        // final one, which finds nothing and breaks.
        var iter = kept.size + 1
        passes@ while (iter > 0) {
            iter -= 1
            kept.sortWith(compareBy<RawNote> { it.startMs }.thenByDescending { it.amplitude })
            var i = 0
            while (i < kept.size) {
                val note = kept[i]
                if (note.endMs - note.startMs >= shortNoteMs) {
                    i++
                    continue
                }

                var prevIdx = -1
                var nextIdx = -1
                for (j in 0 until kept.size) {
                    if (j == i) continue
                    val other = kept[j]
                    // prev is the note starting at or before this one that ends latest. next is
                    // the note starting after it that starts earliest.
                    if (other.startMs <= note.startMs) {
                        if (prevIdx < 0 || other.endMs > kept[prevIdx].endMs) prevIdx = j
                    } else if (nextIdx < 0 || other.startMs < kept[nextIdx].startMs) {
                        nextIdx = j
                    }
                }
                if (prevIdx < 0 && nextIdx < 0) { i++; continue }

                // Gaps are clamped to 0, so an overlapping neighbour counts as distance 0.
                val prevDist = if (prevIdx < 0) Long.MAX_VALUE else (note.startMs - kept[prevIdx].endMs).coerceAtLeast(0L)
                val nextDist = if (nextIdx < 0) Long.MAX_VALUE else (kept[nextIdx].startMs - note.endMs).coerceAtLeast(0L)
                val canMergePrev = prevIdx >= 0 && prevDist <= maxGapMs
                val canMergeNext = nextIdx >= 0 && nextDist <= maxGapMs
                if (!canMergePrev && !canMergeNext) { i++; continue }

                val target: Int
                // The tie-breaks run in order: smaller pitch jump, then smaller gap, then louder,
                // then longer, then the earlier note.
                if (canMergePrev && canMergeNext) {
                    val dp = abs(kept[prevIdx].midi - note.midi)
                    val dn = abs(kept[nextIdx].midi - note.midi)
                    if (dp != dn) { target = if (dp < dn) prevIdx else nextIdx }
                    else if (prevDist != nextDist) { target = if (prevDist < nextDist) prevIdx else nextIdx }
                    else if (kept[prevIdx].amplitude != kept[nextIdx].amplitude) { target = if (kept[prevIdx].amplitude > kept[nextIdx].amplitude) prevIdx else nextIdx }
                    else { val dpLen = kept[prevIdx].endMs - kept[prevIdx].startMs; val dnLen = kept[nextIdx].endMs - kept[nextIdx].startMs
                        if (dpLen != dnLen) { target = if (dpLen > dnLen) prevIdx else nextIdx }
                        else { target = prevIdx } }
                } else if (canMergePrev) { target = prevIdx }
                else { target = nextIdx }

                val t = kept[target]
                // Only the chosen target is tried. If it is more than maxPitchJump semitones away,
                // the note stays, even when the other neighbour would qualify.
                if (abs(note.midi - t.midi) > maxPitchJump) { i++; continue }
                var startMs = minOf(t.startMs, note.startMs)
                var endMs = maxOf(t.endMs, note.endMs)
                val gapNote = when {
                    target == prevIdx && nextIdx >= 0 -> kept[nextIdx]
                    target == nextIdx && prevIdx >= 0 -> kept[prevIdx]
                    else -> null
                }
                // The extended note is clipped so it does not run into the other neighbour when
                // that neighbour has a different pitch.
                if (target == prevIdx && gapNote != null && gapNote.midi != t.midi && gapNote.startMs >= note.endMs) endMs = minOf(endMs, gapNote.startMs)
                else if (target == nextIdx && gapNote != null && gapNote.midi != t.midi && gapNote.endMs <= note.startMs) startMs = maxOf(startMs, gapNote.endMs)
                kept[target] = t.copy(startMs = startMs.coerceAtLeast(0L), endMs = endMs.coerceAtMost(maxAudioMs.toLong()))
                kept.removeAt(i)
                // The target's start may have moved, so the list is re-sorted and the scan
                // restarts from the beginning.
                continue@passes
            }
            break
        }
        return kept
    }

    /** Releases the note model (its inference session). */
    fun close() {
        model.close()
    }

    private companion object {
        // Model frame grid: 256-sample hop at 22050 Hz, 3 contour bins per
        // semitone, pitch index 0 is MIDI 21.
        const val FRAME_HOP = 256
        const val SAMPLE_RATE = 22050
        const val THREE_BINS_PER_SEMITONE = 3
        const val MIDI_OFFSET = 21

        /** Start time in ms of [frameIndex], corrected once per 172-frame block. */
        fun frameToMillis(frameIndex: Int): Long {
            val frame = frameIndex.toDouble()
            // The time subtracts 0.010326077097505668 s once for every full 172 frames. Frame 100
            // gives 1161 ms, and frame 172 gives 1996.9 − 10.3, which rounds to 1987 ms.
            return ((FRAME_HOP.toDouble() * frame / SAMPLE_RATE -
                floor(frame / 172.0) * 0.010326077097505668) * 1000.0)
                .roundToInt().toLong()
        }

        /** Reads [frames] at [frame] and [pitch]; 0 for anything out of range. */
        private fun valueAt(
            frames: Array<FloatArray>, frame: Int, pitch: Int,
        ): Float {
            val row = frames.getOrNull(frame) ?: return 0f
            return row.getOrNull(pitch) ?: 0f
        }

        /**
         * Walk `note` forward from [onsetFrame] until the smoothed note energy
         * has stayed below [fallEnergyThreshold] for more than
         * [energyTolerance] frames; the note ends one past the last frame with
         * energy of at least 0.08. Also returns the peak value over the walked
         * frames and the note-weighted pitch taken from the contour centroid.
         */
        private fun estimateNote(
            note: Array<FloatArray>,
            contour: Array<FloatArray>,
            onsetFrame: Int,
            pitch: Int,
            nFrames: Int,
            onsetAmplitude: Float,
            fallEnergyThreshold: Float,
        ): TracedNote {
            var activeEnd = onsetFrame
            var belowFallFrames = 0
            var previousEnergy = valueAt(note, onsetFrame, pitch)
            var residual = maxOf(onsetAmplitude, previousEnergy)
            var f = onsetFrame + 1
            while (f < nFrames) {
                val e = valueAt(note, f, pitch)
                residual = maxOf(residual, e)
                // Activity uses the raw value against a fixed 0.08, independent of the smoothed
                // energy, so the note end can sit well before the frame where the walk stopped.
                if (e >= 0.08f) activeEnd = f
                // This is exponential smoothing, cur = 0.6·prev + 0.4·e. Starting from 0.3 with e
                // = 0, it falls to 0.18 and then 0.108, which is below the 0.12 fall threshold.
                // The note only ends after 12 such frames in a row.
                val cur = previousEnergy * exponentialSmooth + e * invExpSmooth
                previousEnergy = cur
                if (cur >= fallEnergyThreshold) {
                    belowFallFrames = 0
                } else {
                    belowFallFrames += 1
                    if (belowFallFrames > energyTolerance) break
                }
                f += 1
            }
            // activeEnd is exclusive. It is clamped so every note covers at least its onset frame
            // and never passes nFrames.
            activeEnd = (activeEnd + 1).coerceIn(onsetFrame + 1, nFrames)

            val basePitch = (MIDI_OFFSET + pitch).toFloat()
            var totalWeight = 0f
            var weightedDrift = 0f
            for (fi in onsetFrame until activeEnd) {
                val n = valueAt(note, fi, pitch).coerceAtLeast(0f)
                // Bins 3p−1..3p+1 surround the bin of this pitch; 263 is the last bin index for 88
                // pitches. For pitch 39 (MIDI 60), a centroid of 117.6 gives 117.6 / 3 + 21 =
                // 60.2.
                val lo = (pitch * THREE_BINS_PER_SEMITONE - 1).coerceAtLeast(0)
                val hi = (pitch * THREE_BINS_PER_SEMITONE + 1).coerceAtMost(263)
                var weightedBin = 0f
                var contourSum = 0f
                for (i in lo..hi) {
                    val c = valueAt(contour, fi, i).coerceAtLeast(0f)
                    weightedBin += i * c
                    contourSum += c
                }
                val midiValue = if (contourSum <= 0f) {
                    basePitch
                } else {
                    (weightedBin / contourSum / THREE_BINS_PER_SEMITONE + MIDI_OFFSET)
                        .coerceIn(basePitch - 0.5f, basePitch + 0.5f)
                }
                weightedDrift += n * (midiValue - basePitch)
                totalWeight += n
            }
            // Frames are weighted by note energy, so quiet frames barely move the refined pitch.
            val refinedMidi = if (totalWeight > 0f) basePitch + weightedDrift / totalWeight else basePitch
            return TracedNote(activeEnd, residual, refinedMidi)
        }

        private const val exponentialSmooth = 0.6f
        private const val invExpSmooth = 1.0f - exponentialSmooth
        private const val maxPeekFrames = 15
        private const val energyTolerance = 11

        /** Appends [source] without its first and last [maxPeekFrames] frames. */
        private fun collectTailFrames(source: Array<FloatArray>, sink: MutableList<FloatArray>) {
            if (source.isEmpty()) return
            // A window with 30 frames or fewer adds nothing.
            val start = maxPeekFrames.coerceAtMost(source.size)
            val end = (source.size - maxPeekFrames).coerceAtLeast(start)
            for (frame in start until end) sink.add(source[frame])
        }
    }
}
