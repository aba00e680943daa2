/*
 * Decodes the first audio track of a media file into PCM chunks and hands each chunk to the
 * inherited decodeChunk. openSource runs configureTrack, which fills the shared extractor, codec
 * and format fields, and then starts a worker thread. runDecode needs a configured decoder. It
 * pumps compressed samples into the codec and drains decoded output until the output end-of-stream
 * flag arrives, then releases both objects. The value that decodeChunk returns becomes seekTarget,
 * which lets the consumer make the loop skip forward.
 */
package app.audio;

import recognizer.BaseRecognizer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import app.audio.encoder.WorkerThread;
import compat.ApiCompat;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This class decodes audio files into PCM, which is passed to a callback function.
 */
public final class AudioDecoder extends BaseRecognizer {
    public MediaExtractor extractor;
    public MediaCodec codec;
    /**
     * Target sample time in microseconds, or -1 for no seek; it is rewritten from each decodeChunk
     * result and read at the top of the next loop pass.
     */
    public long seekTarget;
    public int sampleRate;
    public int channelCount;
    public long durationUs;
    /**
     * Cleared when runDecode starts and set after the codec and extractor are released; while it
     * is true, the input side queues an end-of-stream buffer instead of sample data.
     */
    public boolean endOfStream;

    @Override
    public final boolean requiresDecode() {
        return true;
    }

    @Override
    public final boolean openSource(String audioPath) {
        // Any failure or exception here releases whatever was partly built and returns false; on
        // success the worker is started and true is returned without waiting for decoding.
        try {
            if (!configureTrack(audioPath)) {
                releaseTrack();
                return false;
            }
        } catch (Exception e) {
            releaseTrack();
            return false;
        }

        WorkerThread worker = new WorkerThread(this, 1);
        worker.start();
        return true;
    }

    /**
     * Selects only the first track whose MIME type begins with "audio". The missing-key cases of
     * getInteger throw and reach the catch in openSource. If no audio track is found, false is
     * returned with the extractor still set, and openSource then releases it.
     */
    public final boolean configureTrack(String filename) throws IOException {
        this.extractor = new MediaExtractor();
        extractor.setDataSource(filename);

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null) {
                if (mime.startsWith("audio")) {
                    extractor.selectTrack(i);

                    codec = MediaCodec.createDecoderByType(mime);
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        durationUs = ApiCompat.getDurationUs(format);
                    } else {
                        durationUs = format.getLong(MediaFormat.KEY_DURATION);
                    }
                    // A null surface, null crypto and flags 0 configure the codec as a decoder.
                    codec.configure(format, null, null, 0);

                    // one audio track per audio media
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The null checks let this run after a partial setup, for example when the extractor exists
     * but no codec was created.
     */
    private void releaseTrack() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Blocks until the output end-of-stream flag arrives; kTimeOutUs of 100000 µs is a 0.1 s wait
     * on each dequeue.
     */
    public static void runDecode(AudioDecoder decoder) {
        final int kTimeOutUs = 100000;

        decoder.seekTarget = -1;
        decoder.endOfStream = false;
        boolean inputDone = false;

        decoder.codec.start();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        System.out.println("RecognizerAudioDecoder:START DECODE");
        while (true) {

            long sampleTime = decoder.extractor.getSampleTime();

            // Seeks only forward. With a target of 5000000 and a current sample time of 2000000,
            // SEEK_TO_NEXT_SYNC jumps to the first sync sample at or after 5 s. The time is then
            // reread so the queued buffer carries the new timestamp.
            if (decoder.seekTarget != -1 && sampleTime < decoder.seekTarget) {
                decoder.extractor.seekTo(decoder.seekTarget, MediaExtractor.SEEK_TO_NEXT_SYNC);
                sampleTime = decoder.extractor.getSampleTime();
            }

            int index;

            // Once end-of-stream has been queued, no more input is requested; -1 skips the input
            // block.
            index = inputDone ? -1 : decoder.codec.dequeueInputBuffer(kTimeOutUs);
            if (index >= 0) {
                ByteBuffer buffer = decoder.codec.getInputBuffer(index);
                if (buffer == null) {
                    System.out.println("RecognizerAudioDecoder:InputBuffer IS NULL");
                    // continue skips the output drain for this pass.
                    continue;
                }
                // A negative size means the extractor has no samples left, so the else branch
                // signals end-of-stream.
                int size = decoder.extractor.readSampleData(buffer, 0);
                if (size >= 0 && !decoder.endOfStream) {
                    decoder.codec.queueInputBuffer(
                            index,
                            0 /* offset */,
                            size,
                            sampleTime,
                            0);
                    decoder.extractor.advance();
                } else {
                    System.out.println("RecognizerAudioDecoder:InputBuffer BUFFER_FLAG_END_OF_STREAM");
                    decoder.codec.queueInputBuffer(
                            index, 0, 0, 0,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                }
            }

            // Output is drained on every pass, even when no input was fed, so the codec can flush
            // its remaining frames after end-of-stream.
            index = decoder.codec.dequeueOutputBuffer(info, kTimeOutUs);
            switch (index) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    System.out.println("RecognizerAudioDecoder:INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    final MediaFormat format = decoder.codec.getOutputFormat();
                    System.out.println("RecognizerAudioDecoder:New format " + format);
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    System.out.println("RecognizerAudioDecoder:dequeueOutputBuffer timed out!");
                    break;
                default:
                    ByteBuffer buffer = decoder.codec.getOutputBuffer(index);
                    if (buffer != null) {
                        // Copying the chunk out lets the codec buffer be returned right after
                        // decodeChunk.
                        byte[] pcm = new byte[info.size];
                        buffer.get(pcm);
                        ((Buffer) buffer).clear();

                        // The time passed along is this pass's input sample time, not
                        // info.presentationTimeUs.
                        decoder.seekTarget = decoder.decodeChunk(pcm, info.size, sampleTime);
                        decoder.codec.releaseOutputBuffer(index, false);
                    }
                    break;
            }

            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                System.out.println("RecognizerAudioDecoder:OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                decoder.codec.stop();
                decoder.codec.release();
                decoder.codec = null;

                decoder.extractor.release();
                decoder.extractor = null;

                decoder.endOfStream = true;

                break;

            }
        }
    }
}
