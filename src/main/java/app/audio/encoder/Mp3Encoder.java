/*
 * Encodes PCM to MP3 through the static LameUtil calls, writing each encoded chunk to the base
 * class's stream. configure initialises the native encoder and sizes mp3Buffer. writeSamples
 * encodes into that buffer and finish flushes it, so both depend on configure having run first.
 */
package app.audio.encoder;

import com.superlib.mp3lib.LameUtil;

import java.io.IOException;

public final class Mp3Encoder extends AudioEncoder {
    public byte[] mp3Buffer;

    @Override
    public final void finish() {
        // Drains the frames LAME still holds. The native encoder and the stream are always closed.
        final int flush = LameUtil.flush(this.mp3Buffer);
        try {
            if (flush > 0 && this.outputStream != null) {
                this.outputStream.write(mp3Buffer, 0, flush);
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            LameUtil.close();
            try {
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void writeSamples(final short[] sArr, final int readLength) throws IOException {
        // Mono passes the same array as both left and right. For stereo, readLength counts
        // interleaved shorts, so dividing by the channel count gives samples per channel.
        int encode = this.channelCount == 1 ? LameUtil.encode(sArr, sArr, readLength, this.mp3Buffer) : LameUtil.encodeStereo(sArr, readLength / this.channelCount, this.mp3Buffer);
        if (encode > 0 && this.outputStream != null) {
            this.outputStream.write(mp3Buffer, 0, encode);
        }
    }

    @Override
    public final void configure(int sampleRate, int bitrate, int channelCount, int bufferSize) {
        int cappedRate = sampleRate;
        // The same capped value is passed as both input and output rate, so a 96000 Hz request is
        // set up as 48000.
        if (cappedRate > 48000) {
            cappedRate = 48000;
        }
        LameUtil.init(cappedRate, channelCount, cappedRate, bitrate, 5);
        // For a 3600-byte buffer: 7200 × 1.25 + 7200 = 16200 bytes.
        this.mp3Buffer = new byte[(int) ((((double) (bufferSize * 2)) * 1.25d) + 7200.0d)];
    }
}
