/*
 * Carries one waveform result, an image path or samples, to onEvent's type 3 branch.
 */
package app.chord.view;

public final class WaveMessage {
    public String key;
    public int kind;
    public int duration;
    public short[] samples;
    public String filePath;
}
