package recognizer;

import app.wave.WaveGenerator;

/**
 * A source of 16-bit PCM for the waveform: start opens the file and begins delivering chunks to
 * the listener; requiresDecode says whether the file goes through a codec (compressed) or is
 * read directly (WAV).
 */
public abstract class BaseRecognizer {
    public WaveGenerator listener;

    public abstract boolean requiresDecode();

    public abstract boolean openSource(String audioPath);

    /** Starts delivering the file's PCM; false (and the listener told) when it can't be opened. */
    public boolean start(String audioPath) {
        boolean ok = openSource(audioPath);
        if (!ok && listener != null) {
            listener.onError("can't open " + audioPath);
        }
        return ok;
    }

    /** The stream is open: its format, and its length (told to the listener). */
    public void open(int sampleRate, int channels, long durationUs) {
        if (listener != null) {
            listener.onStart(durationUs);
        }
    }

    /** The stream is over (read to the end, failed or stopped): the listener finishes. */
    public void release() {
        if (listener != null) {
            listener.onEnd();
        }
    }

    /** Hands one decoded chunk to the listener; returns the time to seek to, or -1 to go on. */
    public long decodeChunk(byte[] pcm, int size, long timeUs) {
        if (listener != null) {
            listener.onPcm(pcm, 0, size, timeUs);
        }
        return -1L;
    }
}
