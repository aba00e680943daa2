package app.wave;

import java.util.function.Consumer;

import recognizer.BaseRecognizer;

/**
 * Builds a waveform overview of an audio file while its decoder streams 16-bit PCM to it: the
 * file's duration is split into {@code size} equal slots and each slot keeps the loudest sample
 * that fell into it. When decoding ends the peaks are handed, in {@link #buffer}, to the callback
 * (or null when decoding failed).
 */
public final class WaveGenerator {
    public BaseRecognizer decoder;
    public PeakBuffer buffer;
    public Consumer<PeakBuffer> callback;
    public short[] peaks;
    public int size;
    public boolean running;
    /** Microseconds decoded so far. */
    public long elapsed;
    /** Duration of the file in microseconds, 0 until the decoder knows it. */
    public long durationUs;
    public int writeIndex;
    public int readIndex;
    /** Presentation time (us) of the last chunk, -1 before the first. */
    public long lastTime;

    /** Told the length of the decoded stream. */
    public void onStart(long durationUs) {
        this.durationUs = durationUs;
    }

    /** One chunk of little-endian 16-bit PCM that starts at timeUs. */
    public void onPcm(byte[] data, int offset, int length, long timeUs) {
        if (!running || peaks == null || size <= 0) {
            return;
        }
        lastTime = timeUs;
        elapsed = Math.max(elapsed, timeUs);
        int slot = durationUs > 0 ? (int) Math.min(size - 1, timeUs * size / durationUs) : Math.min(size - 1, writeIndex);
        int loudest = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            int sample = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
            if (sample > loudest) {
                loudest = sample;
            }
        }
        if (loudest > peaks[slot]) {
            peaks[slot] = (short) Math.min(Short.MAX_VALUE, loudest);
        }
        writeIndex = Math.max(writeIndex, slot + 1);
    }

    /** The decoder reached the end of the stream. */
    public void onEnd() {
        finish(null);
    }

    /** The decoder failed. */
    public void onError(String message) {
        finish(message == null ? "decode failed" : message);
    }

    /** Ends generation once; the peaks are delivered only without error and when any PCM arrived. */
    public void finish(Object error) {
        if (!running) {
            return;
        }
        running = false;
        readIndex = writeIndex;
        Consumer<PeakBuffer> target = callback;
        callback = null;
        if (target != null) {
            target.accept(error == null && writeIndex > 0 ? buffer : null);
        }
    }
}
