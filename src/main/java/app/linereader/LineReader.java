/*
 * Reads newline-terminated lines from a file stream through an 8192-byte buffer, where pos and end
 * bound the unread bytes. A line found within the buffer is decoded in place, while one running
 * past the buffered bytes is copied into a LineBuffer across refills. A line feed ends each line,
 * and a carriage return just before it is dropped. End of stream throws EOFException and discards
 * any unterminated tail; all access is synchronized on the stream, and close nulls the buffer to
 * mark the reader closed.
 */
package app.linereader;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class LineReader implements Closeable {
    public byte[] buf;
    public final Charset charset;
    public int end;
    public int pos;
    public final FileInputStream in;

    public LineReader(FileInputStream in, Charset charset) {
        if (charset == null) {
            throw null;
        }
        // Any charset other than Charsets.SUPPORTED is refused.
        if (!charset.equals(Charsets.SUPPORTED)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset = charset;
        this.buf = new byte[8192];
    }

    public String readLine() throws IOException {
        synchronized (this.in) {
            if (this.buf == null) {
                throw new IOException("LineReader is closed");
            }
            // Refills only when every buffered byte has been consumed.
            if (this.pos >= this.end) {
                int len = this.buf.length;
                int read = this.in.read(this.buf, 0, len);
                if (read == -1) {
                    throw new EOFException();
                }
                this.pos = 0;
                this.end = read;
            }
            for (int i = this.pos; i != this.end; i++) {
                if (this.buf[i] == 10) {
                    // For the bytes "ab\r\n" with pos 0, the feed is at 3 and byte 2 is a carriage
                    // return, so the line spans 0 to 2 and reads "ab". An empty line at pos skips
                    // the look-back.
                    int lineEnd = (i == this.pos || this.buf[i + (-1)] != 13) ? i : i - 1;
                    String res = new String(this.buf, this.pos, lineEnd - this.pos, this.charset.name());
                    this.pos = i + 1;
                    return res;
                }
            }
            // the line continues past the buffered bytes: collect it across refills
            LineBuffer out = new LineBuffer(this, (this.end - this.pos) + 80);
            while (true) {
                out.write(this.buf, this.pos, this.end - this.pos);
                // Marks the buffer empty before reading, so if read throws, pos >= end and the
                // next call refills instead of returning consumed bytes.
                this.end = -1;
                int len2 = this.buf.length;
                int read2 = this.in.read(this.buf, 0, len2);
                if (read2 == -1) {
                    // Bytes already copied to out are lost.
                    throw new EOFException();
                }
                this.pos = 0;
                this.end = read2;
                for (int i2 = 0; i2 != this.end; i2++) {
                    if (this.buf[i2] == 10) {
                        // A carriage return before this feed, even one left at the end of the
                        // previous fill, is removed by LineBuffer.toString.
                        if (i2 != this.pos) {
                            out.write(this.buf, this.pos, i2 - this.pos);
                        }
                        this.pos = i2 + 1;
                        String res2 = out.toString();
                        return res2;
                    }
                }
            }
        }
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        // A second close does nothing because buf is already null.
        synchronized (this.in) {
            if (this.buf != null) {
                this.buf = null;
                this.in.close();
            }
        }
    }
}
