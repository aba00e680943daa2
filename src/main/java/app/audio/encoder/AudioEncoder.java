/*
 * Base for encoders that turn 16-bit PCM samples into an output file. start2 opens a buffered
 * stream on the file, sizes a capture buffer from AudioRecord's minimum for the sample rate and
 * channel layout, then hands that size to the subclass's configure. writeSamples then feeds
 * samples, finish ends the file, and close flushes and closes the stream. start2 has to run first,
 * because subclasses read the fields it sets.
 */
package app.audio.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class AudioEncoder {
    public int sampleRate;
    public int channelCount;
    public File outputFile;
    public BufferedOutputStream outputStream;
    public int bufferSize;

    public abstract void finish();

    public abstract void writeSamples(short[] sArr, int readLength) throws IOException;

    public abstract void configure(int sampleRate, int bitRate, int channelCount, int bufferSize) throws IOException;

    public final int start2(File file, int sampleRate, int bitrate, int channelCount) throws IOException {
        this.outputFile = file;
        this.outputStream = new BufferedOutputStream(new FileOutputStream(file));
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // Round the sample count up to a whole number of 120-sample blocks.
        int halfSize = this.bufferSize / 2;
        if (halfSize % 120 != 0) {
            // halfSize counts 16-bit samples. Example: a minimum of 3528 bytes gives 1764 samples;
            // 1764 % 120 = 84, so this becomes (1764 + 36) × 2 = 3600 bytes.
            this.bufferSize = (halfSize + 120 - (halfSize % 120)) * 2;
        }
        configure(sampleRate, bitrate, channelCount, this.bufferSize);
        return this.bufferSize;
    }

    public final void close() throws IOException {
        // Returns quietly if start2 never opened a stream.
        if (this.outputStream == null) {
            return;
        }
        this.outputStream.flush();
        this.outputStream.close();
    }


}
