/*
 * Owns a TensorFlow Lite NNAPI delegate and hands out its native handle until closed.
 */
package app.tflite;

import audio.util.AdSessionHost;

import java.io.IOException;

import org.tensorflow.lite.c_2;
import org.tensorflow.lite.nnapi.NnApiDelegateImpl;

public final class NnApiDelegateHolder implements c_2, AutoCloseable {

    public AdSessionHost options;
    public NnApiDelegateImpl delegate;
    public boolean closed;

    @Override
    public void close() throws IOException {
        // A second close finds a null delegate and does nothing; closed is set only when a
        // delegate was actually closed.
        if (delegate != null) {
            delegate.close();
            delegate = null;
            closed = true;
        }
    }

    @Override
    public long getNativeHandle() {
        NnApiDelegateImpl d = this.delegate;
        // A null delegate means it was either never set or already closed, and closed picks which
        // of the two messages the exception carries.
        if (d == null) {
            throw new IllegalStateException(
                    closed
                            ? "Should not access delegate after delegate has been closed."
                            : "Should not access delegate before interpreter has been constructed.");
        }
        return d.a;
    }
}
