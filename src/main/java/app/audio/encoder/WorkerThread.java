/*
 * Runs one background job picked by taskType, casting task to the matching type. Type 0 drains a
 * MediaCodecEncoder's output into its MediaMuxer. Type 1 opens, decodes and releases an
 * AudioDecoder. Type 2 plays chunks from a TrackLoader's player until it is stopped, then resets
 * its resampler. Type 3 stops an FFmpegHelper's current engine under its cancel lock and reports
 * the outcome. Any other type invokes a Kotlin Function0. The type and task given to the
 * constructor must agree, or the cast throws ClassCastException.
 */
package app.audio.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import com.dorvirix.ffmpeg.FFmpegHelper;

import app.audio.format.AudioResampler;

import app.audio.AudioDecoder;

import app.audioplayer.AudioPlayer;
import app.audioplayer.TrackLoader;

import java.nio.ByteBuffer;

public final class WorkerThread extends Thread {
    public final int taskType;
    public final Object task;

    public WorkerThread(Object obj, int type) {
        this.taskType = type;
        this.task = obj;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                MediaCodec.BufferInfo bufferInfo;
                MediaFormat outputFormat;
                // MediaCodecEncoder.configure starts this case only for non-zero encoder types,
                // whose muxer field holds the MediaMuxer itself.
                MediaCodecEncoder encoder = (MediaCodecEncoder) this.task;
                while (true) {
                    bufferInfo = new MediaCodec.BufferInfo();
                    int dequeueOutputBuffer = encoder.codec.dequeueOutputBuffer(bufferInfo, 100000);
                    // -1 means no output is ready yet, and -2 means the output format changed.
                    if (dequeueOutputBuffer == -1) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                    } else if (dequeueOutputBuffer == -2) {
                        outputFormat = encoder.codec.getOutputFormat();
                        // The track is added and the muxer started only on the format change,
                        // which the codec reports before any encoded buffer, so writeSampleData
                        // always has a started track.
                        encoder.trackIndex = ((MediaMuxer) encoder.muxer).addTrack(outputFormat);
                        ((MediaMuxer) encoder.muxer).start();
                    }
                    if (dequeueOutputBuffer >= 0) {
                        Log.d("voice", "output timestamp:" + bufferInfo.presentationTimeUs);
                        // Flag 4 is the end-of-stream buffer queued by finish; on it the thread
                        // stops and releases the muxer and exits.
                        if ((bufferInfo.flags & 4) != 0) {
                            encoder.codec.releaseOutputBuffer(dequeueOutputBuffer, false);
                            ((MediaMuxer) encoder.muxer).stop();
                            ((MediaMuxer) encoder.muxer).release();
                            return;
                        }
                        // Flag 2 marks codec configuration data; with size zeroed it is not
                        // written as a sample, since the muxer already took it from the output
                        // format.
                        if ((bufferInfo.flags & 2) != 0) {
                            bufferInfo.size = 0;
                        }
                        ByteBuffer outputBuffer = encoder.codec.getOutputBuffer(dequeueOutputBuffer);
                        if (outputBuffer != null) {
                            Log.d("voice", "output buffer:" + outputBuffer.toString());
                            ((MediaMuxer) encoder.muxer).writeSampleData(encoder.trackIndex, outputBuffer, bufferInfo);
                        }
                        encoder.codec.releaseOutputBuffer(dequeueOutputBuffer, false);
                    }
                }


            case 1:
                AudioDecoder audioDecoder = (AudioDecoder) this.task;
                // Opens with the decoder's own rate, channel count and duration fields.
                audioDecoder.open(audioDecoder.sampleRate, audioDecoder.channelCount, audioDecoder.durationUs);
                try {
                    AudioDecoder.runDecode(audioDecoder);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
                // Reached even when runDecode throws an Exception, because that is caught above.
                audioDecoder.release();
                return;
            case 2:
                AudioPlayer player;
                while (true) {
                    TrackLoader trackLoader = (TrackLoader) this.task;
                    // The stopped flag is checked before every chunk; an interrupted chunk is
                    // logged and the loop carries on.
                    boolean stopped = trackLoader.player.stopped.get();
                    player = trackLoader.player;
                    if (stopped) {
                        break;
                    }
                    try {
                        player.playChunk();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                AudioResampler audioResampler = player.resampler;
                if (audioResampler != null) {
                    try {
                        // Any failure while resetting the resampler is ignored.
                        audioResampler.reset();
                    } catch (Exception ignored) {
                    }
                }
                return;
            case 3:
                int stopResult;
                // Checking and clearing mCurrentEngine under the lock means this path stops a
                // given engine at most once.
                synchronized (((FFmpegHelper) this.task).mCancelLock) {
                    if (((FFmpegHelper) this.task).mCurrentEngine != null) {
                        stopResult = ((FFmpegHelper) this.task).mCurrentEngine.stop();
                        ((FFmpegHelper) this.task).mCurrentEngine = null;
                    } else {
                        // -100 marks that no engine was running.
                        stopResult = -100;
                    }
                }
                FFmpegHelper fFmpegHelper = (FFmpegHelper) this.task;
                boolean cancelled;
                cancelled = true;
                boolean executed;
                // cancelled is always true here; executed is true only when stop returned 0.
                executed = stopResult == 0;
                fFmpegHelper.postExecute(cancelled, executed);
                return;
            default:
                // Any other type treats task as a plain callback and runs it on this thread.
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.task;
                action.invoke();
                return;

        }

    }
}
