/*
 * Collects the bytes of a LineReader line that spans buffer refills and decodes them with the
 * reader's charset, removing one trailing carriage return.
 */
package app.linereader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class LineBuffer extends ByteArrayOutputStream {
    public final LineReader reader;

    public LineBuffer(LineReader reader, int size) {
        super(size);
        this.reader = reader;
    }

    @Override // java.io.ByteArrayOutputStream
    public String toString() {
        // drop a trailing carriage return
        int end = this.count > 0 && this.buf[this.count - 1] == 13 ? this.count - 1 : this.count;
        try {
            return new String(this.buf, 0, end, this.reader.charset.name());
        } catch (UnsupportedEncodingException e) {
            // The charset name comes from a Charset instance, so it is not expected to be
            // unsupported.
            throw new AssertionError(e);
        }
    }
}
