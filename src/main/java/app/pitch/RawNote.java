/*
 * Immutable note record holding a time span in ms, a whole MIDI number, an amplitude and a
 * fractional MIDI value, compared by value over all five fields. copy builds a variant in which a
 * bit mask picks which fields come from the original.
 */
package app.pitch;

import text.Strings;

import app.ads2.HashCombiner;

public final class RawNote {

    public final long startMs;

    public final long endMs;

    public final int midi;

    public final float amplitude;

    public final float refinedMidi;

    public RawNote(long startMs, long endMs, int midi, float amplitude, float refinedMidi) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.midi = midi;
        this.amplitude = amplitude;
        this.refinedMidi = refinedMidi;
    }

    /**
     * Each set mask bit replaces the passed argument with the original's field: 1 startMs, 2
     * endMs, 4 midi, 8 amplitude, 16 refinedMidi. For example, mask 6 keeps endMs and midi and
     * takes the other three from the arguments.
     */
    public static RawNote copy(RawNote original, long startMs, long endMs, int midi, float amplitude, float refinedMidi, int mask) {
        if ((mask & 1) != 0) {
            startMs = original.startMs;
        }
        if ((mask & 2) != 0) {
            endMs = original.endMs;
        }
        if ((mask & 4) != 0) {
            midi = original.midi;
        }
        if ((mask & 8) != 0) {
            amplitude = original.amplitude;
        }
        if ((mask & 16) != 0) {
            refinedMidi = original.refinedMidi;
        }
        return new RawNote(startMs, endMs, midi, amplitude, refinedMidi);
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (!(another instanceof RawNote)) {
            return false;
        }
        RawNote that = (RawNote) another;
        if (this.startMs != that.startMs) {
            return false;
        }
        if (this.endMs != that.endMs) {
            return false;
        }
        if (this.midi != that.midi) {
            return false;
        }
        // Float.compare rather than ==, so two NaN values match and 0.0 differs from -0.0, in step
        // with Float.hashCode.
        if (Float.compare(this.amplitude, that.amplitude) != 0) {
            return false;
        }
        return Float.compare(this.refinedMidi, that.refinedMidi) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes all five fields in the same order in which equals checks them.
        int result = Strings.mixLong(Long.hashCode(this.startMs) * 31, 31, this.endMs);
        result = HashCombiner.mixInt(this.midi, result, 31);
        result = HashCombiner.mixFloat(this.amplitude, result, 31);
        return Float.hashCode(this.refinedMidi) + result;
    }

    @Override
    public String toString() {
        return "RawNote(startMs=" + this.startMs + ", endMs=" + this.endMs + ", midi=" + this.midi + ", amplitude=" + this.amplitude + ", refinedMidi=" + this.refinedMidi + ")";
    }
}
