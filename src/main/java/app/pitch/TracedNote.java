/*
 * Immutable value holding a frame index where a note's activity ends, an amplitude and a
 * fractional MIDI value, with equality and hashing over all three fields.
 */
package app.pitch;

import app.ads2.HashCombiner;

public final class TracedNote {

    public final int activeEndFrame;

    public final float amplitude;

    public final float refinedMidi;

    public TracedNote(int activeEndFrame, float amplitude, float refinedMidi) {
        this.activeEndFrame = activeEndFrame;
        this.amplitude = amplitude;
        this.refinedMidi = refinedMidi;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (!(another instanceof TracedNote)) {
            return false;
        }
        TracedNote that = (TracedNote) another;
        if (this.activeEndFrame != that.activeEndFrame) {
            return false;
        }
        // Float.compare makes NaN equal to itself and separates 0.0 from -0.0, matching
        // Float.hashCode in hashCode.
        if (Float.compare(this.amplitude, that.amplitude) != 0) {
            return false;
        }
        return Float.compare(this.refinedMidi, that.refinedMidi) == 0;
    }

    @Override
    public int hashCode() {
        // The frame index comes first, times 31, then amplitude is mixed in and refinedMidi is
        // added last.
        int result = Integer.hashCode(this.activeEndFrame) * 31;
        result = HashCombiner.mixFloat(this.amplitude, result, 31);
        return Float.hashCode(this.refinedMidi) + result;
    }

    @Override
    public String toString() {
        return "TracedNote(activeEndFrame=" + this.activeEndFrame + ", amplitude=" + this.amplitude + ", refinedMidi=" + this.refinedMidi + ")";
    }
}
