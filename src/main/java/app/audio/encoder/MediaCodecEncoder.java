/*
 * Encodes PCM through an Android MediaCodec into a MediaMuxer file. Encoder type 0 produces AAC
 * and any other type produces AMR-WB. configure creates the muxer and codec, starts the codec and
 * starts the output side. writeSamples queues input buffers stamped from a running byte count, and
 * finish queues an empty end-of-stream buffer. For non-zero types, WorkerThread drains the output
 * until it sees that buffer, then stops and releases the muxer. configure must run before
 * writeSamples or finish, since both use the codec and the rate fields it sets.
 */
package app.audio.encoder;

import app.dispatch.ActionRunnable;

import app.download2.AppExecutors;

import app.common.DualResult;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MediaCodecEncoder extends AudioEncoder {
    public final int encoderType;
    /**
     * Typed as Object because type 0 stores a DualResult that holds the MediaMuxer, while other
     * types store the MediaMuxer itself.
     */
    public Object muxer;
    public MediaCodec codec;
    public int trackIndex;
    /**
     * Running count of PCM bytes queued so far, kept as a float. Dividing it by the byte rate
     * gives timestamps in microseconds. For example, 16000 Hz mono 16-bit is 32000 bytes/s, so
     * after 64000 bytes the next stamp is 2,000,000 µs.
     */
    public float bytePosition;
    public int bitsPerSample;
    public int sampleRate2;
    public int channelCount2;

    /**
     * Both branches store the argument unchanged; the value picks the branch taken in every method
     * below.
     */
    public MediaCodecEncoder(int i) {
        switch (i) {
            case 1:
                this.encoderType = i;
                return;
            default:
                this.encoderType = i;
        }
    }

    @Override
    public final void finish() {
        switch (this.encoderType) {
            case 0:
                // Byte rate is rate × bits × channels / 8, e.g. 44100 × 16 × 2 / 8 = 176400. The
                // end-of-stream stamp is therefore the duration of everything queued so far.
                int i = ((this.sampleRate2 * this.bitsPerSample) * this.channelCount2) / 8;
                long bytePosition = (long) ((this.bytePosition / i) * 1000000.0f);
                int dequeueInputBuffer;
                // Waits for an input buffer, then queues an empty one with flag 4 (end of stream),
                // which the drain loop uses to stop the muxer. Any index of zero or more ends the
                // wait.
                do {
                    dequeueInputBuffer = this.codec.dequeueInputBuffer(100000);
                } while (dequeueInputBuffer < 0);
                this.codec.queueInputBuffer(dequeueInputBuffer, 0, 0, bytePosition, 4);
                return;
            default:
                // The same end-of-stream step as type 0.
                int i2 = ((this.sampleRate2 * this.bitsPerSample) * this.channelCount2) / 8;
                long bytePosition2 = (long) ((this.bytePosition / i2) * 1000000.0f);
                int dequeueInputBuffer2;
                do {
                    dequeueInputBuffer2 = this.codec.dequeueInputBuffer(100000);
                } while (dequeueInputBuffer2 < 0);
                this.codec.queueInputBuffer(dequeueInputBuffer2, 0, 0, bytePosition2, 4);
                return;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public final void writeSamples(short[] sArr, int i) {
        switch (this.encoderType) {
            case 0:
                // Copies the samples into bytes in native order, then feeds them in chunks of at
                // most bufferSize bytes. For example, 2000 samples are 4000 bytes; with bufferSize
                // 3600 they go in as 3600 and then 400.
                byte[] bArr = new byte[(i * 2)];
                ByteBuffer.wrap(bArr).order(ByteOrder.nativeOrder()).asShortBuffer().put(sArr, 0, i);
                int i2 = 0;
                int length = bArr.length;
                while (length > 0) {
                    int min = Math.min(length, this.bufferSize);
                    // Computed before the count advances, so each chunk is stamped with its own
                    // start time; the second chunk above is stamped 3600 / byteRate seconds later.
                    long bytePosition = (long) ((this.bytePosition / (((float) ((this.sampleRate2 * this.bitsPerSample) * this.channelCount2)) / 8.0f)) * 1000000.0f);
                    this.bytePosition += (float) min;
                    Log.d("voice", "input timestamp:" + bytePosition);
                    // Retries until an index of zero or more comes back, waiting up to 100 ms per
                    // attempt.
                    while (true) {
                        int dequeueInputBuffer = this.codec.dequeueInputBuffer(100000);
                        if (dequeueInputBuffer >= 0) {
                            ByteBuffer inputBuffer = this.codec.getInputBuffer(dequeueInputBuffer);
                            if (inputBuffer != null) {
                                inputBuffer.put(bArr, i2, min);
                                this.codec.queueInputBuffer(dequeueInputBuffer, 0, min, bytePosition, 1);
                                i2 += min;
                                // Subtracts bufferSize rather than min, so the last chunk drives
                                // length to zero or below and ends the loop.
                                length -= this.bufferSize;
                                break;
                            }
                        }
                    }
                }
                return;
            default:
                // Sends the whole read in one input buffer with no chunking; the queued size is i
                // × 2 bytes.
                long bytePosition2 = (long) ((this.bytePosition / (((float) ((this.sampleRate2 * this.bitsPerSample) * this.channelCount2)) / 8.0f)) * 1000000.0f);
                int i3 = i * 2;
                this.bytePosition += (float) i3;
                Log.d("voice", "input buffer:" + i3 + "," + bytePosition2);
                while (true) {
                    int dequeueInputBuffer2 = this.codec.dequeueInputBuffer(100000);
                    if (dequeueInputBuffer2 >= 0) {
                        ByteBuffer inputBuffer2 = this.codec.getInputBuffer(dequeueInputBuffer2);
                        if (inputBuffer2 != null) {
                            inputBuffer2.order(ByteOrder.nativeOrder()).asShortBuffer().put(sArr);
                            this.codec.queueInputBuffer(dequeueInputBuffer2, 0, i3, bytePosition2, 1);
                            return;
                        }
                    }
                }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public final void configure(int sampleRate, int bitrate, int channelCount, int bufferSize) throws IOException {
        switch (this.encoderType) {
            case 0:
                this.sampleRate2 = sampleRate;
                this.channelCount2 = channelCount;
                this.bitsPerSample = 16;
                Log.i("voice", "output format:aac");
                DualResult muxerHolder = new DualResult(21, false);
                this.muxer = muxerHolder;
                // Output format 0 is MediaMuxer's MPEG-4 container.
                muxerHolder.value = new MediaMuxer(this.outputFile.getAbsolutePath(), 0);
                this.codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
                MediaFormat createAudioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channelCount);
                createAudioFormat.setInteger("bitrate", bitrate);
                // Profile 2 is AAC LC, and bitrate-mode 2 is constant bitrate. With a 3600-byte
                // buffer, max-input-size is 432000 bytes.
                createAudioFormat.setInteger("aac-profile", 2);
                createAudioFormat.setInteger("max-input-size", bufferSize * 120);
                createAudioFormat.setInteger("bitrate-mode", 2);
                // Flag 1 configures the codec as an encoder.
                this.codec.configure(createAudioFormat, null, null, 1);
                this.codec.start();
                // For type 0 the output side is started through ActionRunnable on the main-thread
                // executor, not through a WorkerThread.
                AppExecutors.MainThreadExecutor.execute(new ActionRunnable(this, 6));
                return;
            default:
                this.sampleRate2 = sampleRate;
                this.channelCount2 = channelCount;
                this.bitsPerSample = 16;
                Log.i("voice", "output format:amr");
                this.muxer = new MediaMuxer(this.outputFile.getAbsolutePath(), 0);
                this.codec = MediaCodec.createEncoderByType("audio/amr-wb");
                MediaFormat createAudioFormat2 = MediaFormat.createAudioFormat("audio/amr-wb", this.sampleRate2, channelCount);
                createAudioFormat2.setInteger("bitrate", bitrate);
                createAudioFormat2.setInteger("aac-profile", 2);
                createAudioFormat2.setInteger("max-input-size", bufferSize * 120);
                createAudioFormat2.setInteger("bitrate-mode", 2);
                this.codec.configure(createAudioFormat2, null, null, 1);
                this.codec.start();
                // WorkerThread type 0 drains the encoder's output into the muxer until end of
                // stream.
                new WorkerThread(this, 0).start();
                return;
        }
    }
}
