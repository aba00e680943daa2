/*
 * Declares a buffer-queue decoder: dequeue and queue input, dequeue output, flush, release, seek.
 */
package decoder;

public interface Decoder {
    Object dequeueInputBuffer();

    void queueInputBuffer(final Y0.f_2 inputBuffer);

    Object dequeueOutputBuffer();

    void flush();

    void release();

    void seek(long targetTimeUs);
}
