/*
 * Value object for one pitch estimate: a timestamp, a frequency, a MIDI note number, a semitone
 * offset and a confidence, with equality and hashing over all five fields.
 */
package app.pitch;

import app.ads2.HashCombiner;

/**
 * Outcome of a single pitch analysis window.
 */
public final class PitchDetectionResult {
    public final long timeMs;
    public final float frequencyHz;
    public final float midiNote;
    /**
     * YinPitchDetector sets this to the MIDI value minus 69, the semitone distance from A4 (440
     * Hz); for example MIDI 72 gives 3.
     */
    public final float displaySemitone;
    /**
     * From YinPitchDetector this is 1 minus the chosen normalized difference value, clamped to [0,
     * 1]; for example 0.08 gives 0.92.
     */
    public final float confidence;

    public PitchDetectionResult(long timeMs, float frequencyHz, float midiNote, float displaySemitone, float confidence) {
        this.timeMs = timeMs;
        this.frequencyHz = frequencyHz;
        this.midiNote = midiNote;
        this.displaySemitone = displaySemitone;
        this.confidence = confidence;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PitchDetectionResult)) {
            return false;
        }
        PitchDetectionResult other = (PitchDetectionResult) o;
        if (timeMs != other.timeMs) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f, unlike ==.
        if (Float.compare(frequencyHz, other.frequencyHz) != 0) {
            return false;
        }
        if (Float.compare(midiNote, other.midiNote) != 0) {
            return false;
        }
        if (Float.compare(displaySemitone, other.displaySemitone) != 0) {
            return false;
        }
        return Float.compare(confidence, other.confidence) == 0;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(timeMs) * 31;
        result = HashCombiner.mixFloat(frequencyHz, result, 31);
        result = HashCombiner.mixFloat(midiNote, result, 31);
        result = HashCombiner.mixFloat(displaySemitone, result, 31);
        return Float.hashCode(confidence) + result;
    }

    @Override
    public String toString() {
        return "PitchDetectionResult(timeMs=" + timeMs + ", frequencyHz=" + frequencyHz + ", midiNote=" + midiNote
                + ", displaySemitone=" + displaySemitone + ", confidence=" + confidence + ")";
    }
}
