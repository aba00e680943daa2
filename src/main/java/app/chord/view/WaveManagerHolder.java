/*
 * Holds the single WaveformLoader shared by callers, created when this class initializes.
 */
package app.chord.view;

public abstract class WaveManagerHolder {
    public static final WaveformLoader waveManager = new WaveformLoader();
}
