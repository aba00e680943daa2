/*
 * Plain mutable holder for a two-dimensional float array with width, height and channel counts.
 */
package app.spectrum;

public final class SpectrumFrame {

    public int width;

    public int height;

    public int channels;

    public float[][] values;
}
