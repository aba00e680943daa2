/*
 * Closeable session that runs inference on an input array into an output array.
 */
package app.pitch;

public interface PitchInferenceSession extends AutoCloseable {
    void infer(float[] input, float[] output);
}
