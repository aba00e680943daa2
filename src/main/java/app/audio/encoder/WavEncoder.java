/*
 * Writes a PCM WAV file in three steps. configure reserves 44 zero bytes at the start of the
 * stream, writeSamples appends little-endian 16-bit samples and tallies dataSize, and finish
 * closes the stream, reopens the file and overwrites those 44 bytes with the real header. The
 * header needs the final data length, so finish must come after the last writeSamples.
 */
package app.audio.encoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WavEncoder extends AudioEncoder {
    public long dataSize;

    @Override
    public final void finish() {
        try {
            close();
            File file = this.outputFile;
            long dataLength = this.dataSize;
            int rate = this.sampleRate;
            long rateLong = (long) rate;
            int channels = this.channelCount;
            // Bytes per second for 16-bit samples; 44100 Hz stereo gives 176400.
            long byteRate = (long) (rate * channels * 2);
            // Each size field is split low byte first, as the header stores it.
            byte b = (byte) (dataLength & 255);
            byte b1 = (byte) ((dataLength >> 8) & 255);
            byte b14 = (byte) ((dataLength >> 16) & 255);
            byte b15 = (byte) ((dataLength >> 24) & 255);
            byte b16 = (byte) (rateLong & 255);
            byte b2 = (byte) ((rateLong >> 8) & 255);
            byte b3 = (byte) ((rateLong >> 16) & 255);
            byte b4 = (byte) ((rateLong >> 24) & 255);
            byte b5 = (byte) (byteRate & 255);
            byte b6 = (byte) ((byteRate >> 8) & 255);
            byte b7 = (byte) ((byteRate >> 16) & 255);
            byte b8 = (byte) ((byteRate >> 24) & 255);
            // Bytes per sample frame, e.g. 4 for stereo.
            byte blockAlign = (byte) ((channels * 16) / 8);
            // The RIFF size counts the file minus its first 8 bytes, i.e. data + 36. One second of
            // 44100 Hz stereo gives 176400 + 36 = 176436.
            byte b10 = (byte) ((dataLength + 36) & 255);
            byte b11 = (byte) (((dataLength + 36) >> 8) & 255);
            byte b12 = (byte) (((dataLength + 36) >> 16) & 255);
            byte b13 = (byte) (((dataLength + 36) >> 24) & 255);
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // The "rw" mode keeps the existing samples and only overwrites the first 44 bytes.
            randomAccessFile.write(new byte[]{82, 73, 70, 70, b10, b11, b12, b13, 87, 65, 86, 69, 102, 109, 116, 32, 16, 0, 0, 0, 1, 0, (byte) channels, 0, b16, b2, b3, b4, b5, b6, b7, b8, blockAlign, 0, 16, 0, 100, 97, 116, 97, b, b1, b14, b15});
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void writeSamples(final short[] sArr, int readLength) throws IOException {
        byte[] bArr = new byte[(readLength * 2)];
        // The order is fixed little-endian, unlike the MediaCodec path's native order. dataSize
        // grows even when no stream is open.
        ByteBuffer.wrap(bArr).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(sArr, 0, readLength);
        if (this.outputStream != null) {
            this.outputStream.write(bArr, 0, bArr.length);
        }
        this.dataSize += (long) bArr.length;
    }

    @Override
    public final void configure(final int sampleRate, final int bitrate, final int channelCount, final int bufferSize) {
        try {
            // The placeholder makes the samples start at byte 44, where finish's header expects
            // them.
            byte[] bArr = new byte[44];
            if (this.outputStream != null) {
                this.outputStream.write(bArr, 0, bArr.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.dataSize = 0;
    }
}
