package decoder;

import com.dorvirix.spleeter.audio.WavFileException;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads 16-bit PCM of one source between a start and an end time (ms), one chunk of at most
 * bufferFrames frames at a time. Used by the segments of a SegmentedAudioReader.
 */
public abstract class PcmDecoder implements Closeable {
    public int sampleRate;
    public int channelCount;
    public int bitsPerSample = 16;
    public int bufferFrames;
    public long rangeStartMs;
    public long rangeEndMs = -1;
    /** Frames of the range already read. */
    public long framesRead;
    protected ByteBuffer chunkBuffer;

    /** Opens the source and sizes the chunk buffer. */
    public void prepare(int bufferFrames) throws WavFileException, IOException {
        this.bufferFrames = bufferFrames;
        open();
        chunkBuffer = ByteBuffer.allocate(Math.max(1, bufferFrames) * frameSize());
    }

    protected abstract void open() throws WavFileException, IOException;

    /** Total length of the source in ms; -1 when unbounded. */
    public abstract long getDurationMs();

    /** Fills dst with up to max bytes of PCM at frame position frame; returns the bytes read. */
    protected abstract int readFrames(long frame, byte[] dst, int max) throws IOException;

    public final int frameSize() {
        return Math.max(1, channelCount * bitsPerSample / 8);
    }

    /** The range to read, in ms; end -1 (or past the source) means to the end of the source. */
    public void setRange(long startMs, long endMs) {
        this.rangeStartMs = Math.max(0, startMs);
        this.rangeEndMs = endMs;
        this.framesRead = 0;
    }

    public long getRangeDurationMs() {
        long duration = getDurationMs();
        long end = rangeEndMs < 0 || (duration >= 0 && rangeEndMs > duration) ? duration : rangeEndMs;
        return end < 0 ? -1 : Math.max(0, end - rangeStartMs);
    }

    /** Back to the start of the range. */
    public void restart() {
        framesRead = 0;
    }

    /** Moves to positionMs inside the range. */
    public void seekTo(long positionMs) {
        framesRead = Math.max(0, positionMs) * sampleRate / 1000L;
    }

    /** The next chunk of the range; its state is 3 once the range is used up. */
    public AudioChunk read() throws WavFileException, IOException {
        long rangeFrames = getRangeDurationMs() < 0 ? Long.MAX_VALUE : getRangeDurationMs() * sampleRate / 1000L;
        long left = rangeFrames - framesRead;
        byte[] array = chunkBuffer.array();
        int want = (int) Math.min(array.length / frameSize(), Math.max(0, left)) * frameSize();
        long startFrame = rangeStartMs * sampleRate / 1000L + framesRead;
        int n = want > 0 ? readFrames(startFrame, array, want) : 0;
        if (n < 0) n = 0;
        framesRead += n / frameSize();
        chunkBuffer.clear();
        chunkBuffer.limit(n);
        boolean end = n < want || framesRead >= rangeFrames;
        return new AudioChunk(chunkBuffer, end ? AudioChunk.STATE_END : AudioChunk.STATE_DATA);
    }

    @Override
    public void close() throws IOException {
    }
}
