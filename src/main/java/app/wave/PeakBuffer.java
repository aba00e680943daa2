package app.wave;

/**
 * The peaks of a waveform: one 16-bit sample per column, the file they came from, the highest
 * peak seen so far and the value the wave view scales by (its duration/max amplitude argument).
 */
public final class PeakBuffer {
    public String path;
    public short[] samples;
    public int duration;
    public int peak;
}
