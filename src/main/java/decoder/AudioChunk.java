package decoder;

import java.nio.ByteBuffer;

/**
 * One block of 16-bit PCM read by a PcmDecoder. state is 3 when the block is the last one of the
 * decoder's range, 0 otherwise.
 */
public final class AudioChunk {
    public static final int STATE_DATA = 0;
    public static final int STATE_END = 3;

    public ByteBuffer buffer;
    public int state;

    public AudioChunk(ByteBuffer buffer, int state) {
        this.buffer = buffer;
        this.state = state;
    }
}
