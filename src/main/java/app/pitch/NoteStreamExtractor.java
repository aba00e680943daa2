/*
 * Reads 16-bit PCM from a WAV file between a start time and an end time, in chunks of up to 2048
 * frames, and passes each decoded chunk to a detector built by the plank factory. Kept points go
 * to the collector in batches about every 2000 ms of audio, plus a final batch. The callback is
 * polled for cancellation before each chunk and once after the loop. Finally blocks release the
 * detector and then close the reader.
 */
package app.pitch;

import app.core.MathUtils;
import app.ui.listener.KaraokeSupplier;
import app.ui.listener.MultiFunction;
import app.ui.listener.PointsCollector;

import audio.util.AppUtils;

import com.dorvirix.spleeter.audio.WavFileException;

import pitch.CurvePoint;

import pcm.AudioFileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** Streams 16-bit PCM frames of a WAV file through a pitch detector and reports the detected points. */
public final class NoteStreamExtractor {

    /**
     * Inclusive lower bound on a result's confidence for it to be kept.
     */
    public final float minAmplitude = 0.35f;

    /**
     * Returns `false` when extraction was cancelled through the callback.
     */
    public boolean
    extract(
            File wavFile, int analysisEnd, long pitchStart, MultiFunction plank,
            KaraokeSupplier callback, PointsCollector notifyPointsIfNeeded
    ) throws WavFileException, IOException {
        // Nothing to analyse counts as success, not as cancellation.
        if (analysisEnd <= 0 || !wavFile.exists()) return true;
        AudioFileReader reader = AudioFileReader.open(wavFile);
        try {
            int sampleRateHz = (int) reader.sampleRate;
            if (sampleRateHz <= 0) return true;

            int channels = reader.channels;
            if (channels < 1) channels = 1;
            int frameBytes = reader.frameSize;
            int minFrameBytes = channels * 2;
            if (frameBytes < minFrameBytes) frameBytes = minFrameBytes;
            double sampleRate = sampleRateHz;

            // The end time in ms becomes a frame index clamped to [1, totalFrames]; for example,
            // 5000 ms at 44100 Hz gives 220500.
            long endFrame = MathUtils.atMost(MathUtils.atLeast(AppUtils.roundDoubleToLong(analysisEnd / 1000.0 * sampleRate), 1L), reader.totalFrames);

            long pitchStartClamped = MathUtils.atLeast(pitchStart, 0L);
            long startFrame;
            if (pitchStartClamped > 0L) {
                // The truncated start frame minus 0.3 s of frames, floored at 0: 1000 ms at 44100
                // Hz gives 44100 - 13230 = 30870.
                long rawStartFrame = (long) (pitchStartClamped / 1000.0 * sampleRate);
                // start slightly earlier than requested
                startFrame = MathUtils.atLeast(rawStartFrame - AppUtils.roundDoubleToLong(0.3 * sampleRate), 0L);
            } else startFrame = 0L;
            if (startFrame >= endFrame) return true;
            if (startFrame > 0L) {
                reader.file.seek(reader.frameSize * startFrame + reader.dataOffset);
            }

            // Built after the seek and released in the finally below, however the loop exits.
            PitchDetector plankDetector = (PitchDetector) plank.invoke(sampleRateHz, channels);

            // The tail buffer carries at most one partial frame from one read to the next.
            byte[] readBuf = new byte[frameBytes * 2048];
            byte[] tailBuf = new byte[frameBytes];
            ArrayList<CurvePoint> nnPoints = new ArrayList<>();
            // The first boundary is the next multiple of 2000 ms strictly above the start: 3500
            // gives 4000, and 4000 gives 6000.
            long lastEmitMs = (pitchStartClamped / 2000L + 1L) * 2000L;
            int tailCount = 0;
            long currentFrame = startFrame;
            try {
                while (currentFrame < endFrame) {
                    if ((Boolean) callback.invoke()) {
                        return false;
                    }

                    int bytesRead = reader.file == null ? 0 : reader.file.read(readBuf);
                    if (bytesRead <= 0) break;

                    byte[] bytes;
                    if (tailCount == 0) bytes = readBuf;
                    else {
                        // Leftover partial-frame bytes go first, so frame boundaries stay aligned
                        // with the new data.
                        bytes = new byte[tailCount + bytesRead];
                        System.arraycopy(tailBuf, 0, bytes, 0, tailCount);
                        System.arraycopy(readBuf, 0, bytes, tailCount, bytesRead);
                        bytesRead += tailCount;
                    }
                    int framesAvailable = (int) MathUtils.atMost(endFrame - currentFrame, 2147483647L);
                    int framesToRead = bytesRead / frameBytes;
                    int framesThisChunk = Math.min(framesToRead, framesAvailable);
                    // A read shorter than one frame is kept as the tail, and reading continues.
                    if (framesThisChunk <= 0) {
                        int bytesToKeep = bytesRead > frameBytes ? frameBytes : bytesRead;
                        if (bytesToKeep > 0) {
                            System.arraycopy(bytes, 0, tailBuf, 0, bytesToKeep);
                        }
                        tailCount = bytesToKeep;
                        continue;
                    }

                    int sampleCount = framesThisChunk * channels;
                    short[] samples = new short[sampleCount];
                    int channelPadding = frameBytes - minFrameBytes;
                    if (channelPadding < 0) channelPadding = 0;
                    int byteCursor = 0;
                    int sampleIndex = 0;
                    for (int frameIndex = 0; frameIndex < framesThisChunk; ++frameIndex) {
                        for (int c = 0; c < channels; ++c) {
                            // signed 16-bit little-endian PCM
                            samples[sampleIndex++] = (short) ((bytes[byteCursor] & 0xFF) | ((bytes[byteCursor + 1] & 0xFF) << 8));
                            byteCursor += 2;
                        }
                        byteCursor += channelPadding;   // skip padding to next frame
                    }

                    int consumedBytes = framesThisChunk * frameBytes;
                    int remainderBytes = MathUtils.clamp(bytesRead - consumedBytes, 0, frameBytes);
                    if (remainderBytes > 0) {
                        System.arraycopy(bytes, consumedBytes, tailBuf, 0, remainderBytes);
                    }
                    tailCount = remainderBytes;

                    currentFrame += framesThisChunk;
                    // Time at the chunk's end; a full 2048-frame chunk at 44100 Hz adds about 46.4
                    // ms.
                    double currentMs = currentFrame * 1000.0 / sampleRate;
                    long currentMsLong = AppUtils.roundDoubleToLong(currentMs);

                    for (PitchDetectionResult hz2midi : (ArrayList<PitchDetectionResult>) plankDetector.detectPitches(samples, sampleCount, currentMsLong)) {
                        // The time filter drops results from the 0.3 s pre-roll before
                        // pitchStartClamped and anything past analysisEnd.
                        if (hz2midi.confidence >= minAmplitude && hz2midi.timeMs >= pitchStartClamped && hz2midi.timeMs <= analysisEnd) {
                            nnPoints.add(new CurvePoint(hz2midi.midiNote, hz2midi.confidence, hz2midi.timeMs));
                        }
                    }
                    // Emits a copy because the list is cleared next, then moves the boundary to
                    // the next 2000 ms multiple above now; a window with no points keeps the old
                    // boundary.
                    if (currentMsLong >= lastEmitMs && !nnPoints.isEmpty()) {
                        //flush
                        notifyPointsIfNeeded.invoke(new ArrayList<>(nnPoints), currentMsLong);
                        nnPoints.clear();
                        lastEmitMs = (currentMsLong / 2000L + 1L) * 2000L;
                    }
                }

                if ((Boolean) callback.invoke()) {
                    return false;
                }
                //flush remaining points
                if (!nnPoints.isEmpty()) {
                    double currentMs = currentFrame * 1000.0 / sampleRate;
                    notifyPointsIfNeeded.invoke(new ArrayList<>(nnPoints), AppUtils.roundDoubleToLong(currentMs));
                }
                return true;
            } finally {
                plankDetector.release();
            }
        } finally {
            reader.close();
        }
    }
}
