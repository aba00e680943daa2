package notes;

/**
 * A detected note as the pitch models hash it: MIDI pitch, start time in milliseconds and its
 * offset in cents (centsOverride, when set, replaces centsOffset).
 */
public final class MidiNote {
    public final int pitch;
    public final long startMs;
    public final float centsOffset;
    public final Float centsOverride;

    public MidiNote(int pitch, long startMs, float centsOffset, Float centsOverride) {
        this.pitch = pitch;
        this.startMs = startMs;
        this.centsOffset = centsOffset;
        this.centsOverride = centsOverride;
    }

    public long startTime() {
        return startMs;
    }
}
