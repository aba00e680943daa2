package decoder;

import java.util.Arrays;

/**
 * Silence of a given format: the gap of a segment without a file. Its length is the range that
 * is set.
 */
public final class ToneDecoder extends PcmDecoder {

    public ToneDecoder(int sampleRate, int channelCount, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitsPerSample = bitsPerSample;
    }

    @Override
    protected void open() {
    }

    @Override
    public long getDurationMs() {
        return rangeEndMs < 0 ? -1 : rangeEndMs;
    }

    @Override
    protected int readFrames(long frame, byte[] dst, int max) {
        Arrays.fill(dst, 0, max, (byte) 0);
        return max;
    }
}
