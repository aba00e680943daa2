/*
 * Mutable holder for a short sample array, length, offset and timestamp.
 */
package app.pitch;

public final class SampleChunk {
    public short[] samples;
    public int length;
    public int offset;
    public long timestampMs;
}
