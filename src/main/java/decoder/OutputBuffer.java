/*
 * Base for decoder output buffers: a timestamp and decode-only flag reset by l, with subclasses
 * defining releaseOutput.
 */
package decoder;

public abstract class OutputBuffer extends V0.c_2 {
    public long timeUs;
    public boolean decodeOnly;

    public void l() {
        this.b = 0;
        this.timeUs = 0L;
        this.decodeOnly = false;
    }

    public abstract void releaseOutput();
}
