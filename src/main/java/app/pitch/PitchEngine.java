/*
 * Closeable engine that turns float input into a BasicPitchOutput.
 */
package app.pitch;

import ai.onnxruntime.OrtException;

import java.io.IOException;

public interface PitchEngine extends AutoCloseable {
    BasicPitchOutput openSession(float[] input) throws OrtException, IOException;

}
