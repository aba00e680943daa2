/*
 * Estimates pitch from streamed 16-bit samples with the YIN method. detectPitches averages each
 * block of blockSize samples into one ring-buffer entry and calls estimatePitch on the first full
 * window, then after every emitInterval further entries. estimatePitch gates quiet windows, builds
 * the YIN difference function from an FFT correlation, picks and interpolates a lag, and converts
 * it to a MIDI value smoothed by a five-entry median history. Ring, counters and history persist
 * until reset, so blocks must arrive in time order.
 */
package app.pitch;

import app.core2.AdNetworkTracker;

import java.util.ArrayList;
import java.util.Arrays;

public final class YinPitchDetector implements PitchDetector {
    private static final double REFERENCE_FREQUENCY_HZ = 440d;
    private static final double REFERENCE_MIDI_NOTE = 69d;
    private static final double MIDI_SCALE_TWELVE = 12d;
    /**
     * Largest normalized difference a lag may have to count as pitched.
     */
    private static final float YIN_THRESHOLD = 0.15f;
    private static final float MIN_FREQ_HZ = 65f; // ~C2
    private static final float MAX_FREQ_HZ = 1100f;
    private static final float SILENCE_THRESHOLD = 0.001f;
    private static final int DEFAULT_WINDOW_SIZE = 2048;
    /**
     * Length of the median history and number of consecutive rejected windows after which that
     * history is dropped.
     */
    private static final int PITCH_MEDIAN_WINDOW = 5;

    public final int sampleRate;
    public final int blockSize;
    public final int windowSize; // 2 * widthSize
    public final int widthSize;
    /**
     * With sampleRate 44100: minLag = floor(44100 / 1100) = 40 and maxLag = ceil(44100 / 65) =
     * 679, both inside the clamps for widthSize 1024.
     */
    public final int minLag;
    public final int maxLag;
    public final float threshold;
    public final int emitInterval;
    /**
     * Half the window in ms, about 23.2 at 44100; subtracted so timestamps fall near the window
     * centre.
     */
    public final double latencyMs;
    public final AdNetworkTracker fft;

    public final float[] frame;
    public final float[] difference;
    public final float[] cmnd;
    /**
     * Interleaved real and imaginary parts for the 2 * windowSize points given to the transform
     * object.
     */
    public final float[] fftInput;
    public final float[] fftKernel;
    public final float[] fftProduct;
    public final float[] ringBuffer;

    public final float[] pitchHistory = new float[PITCH_MEDIAN_WINDOW];

    public long sampleCount;
    public int hopCounter;
    public int writeIndex;

    public int historyCount;
    public int silentFrames;

    public YinPitchDetector(int sampleRate, int blockSize, int emitInterval) {
        this.sampleRate = sampleRate;
        this.blockSize = blockSize;
        // round the window size up to a power of two
        int targetSize = Math.max(64, DEFAULT_WINDOW_SIZE);
        int size = 1;
        while (size < targetSize) {
            size <<= 1;
        }
        this.windowSize = size;
        this.widthSize = windowSize / 2;
        this.emitInterval = Math.max(1, emitInterval);
        this.threshold = YIN_THRESHOLD;
        this.latencyMs = (windowSize * 1000d) / Math.max(1, sampleRate) / 2.0;
        int minLagCandidate = (int) Math.floor(sampleRate / Math.max(1f, MAX_FREQ_HZ));
        int maxLagCandidate = (int) Math.ceil(sampleRate / Math.max(1f, MIN_FREQ_HZ));
        this.minLag = Math.max(2, Math.min(minLagCandidate, widthSize - 2));
        this.maxLag = Math.max(this.minLag + 1, Math.min(maxLagCandidate, widthSize - 1));
        this.fft = new AdNetworkTracker(2 * windowSize, 6);
        this.frame = new float[windowSize];
        this.difference = new float[widthSize];
        this.cmnd = new float[widthSize];
        this.fftInput = new float[4 * windowSize];
        this.fftKernel = new float[4 * windowSize];
        this.fftProduct = new float[4 * windowSize];
        this.ringBuffer = new float[windowSize];
        this.writeIndex = 0;
        this.sampleCount = 0;
        this.hopCounter = 0;
        this.historyCount = 0;
        this.silentFrames = 0;
    }

    @Override
    public ArrayList<PitchDetectionResult> detectPitches(short[] samples, int length, long blockTimeMillis) {
        ArrayList<PitchDetectionResult> results = new ArrayList<>();
        if (samples == null || length <= 0 || sampleRate <= 0 || blockSize <= 0) {
            return results;
        }
        int clampedLength = Math.min(length, samples.length);
        int blockCount = clampedLength / blockSize;
        if (blockCount <= 0) {
            return results;
        }
        // Time advances 1000 / sampleRate ms per block and the buffer ends at blockTimeMillis:
        // 4410 blocks at 44100 start 100 ms earlier.
        double blockDurationMs = (blockCount * 1000.0) / sampleRate;
        double blockStartMs = blockTimeMillis - blockDurationMs;
        int offset = 0;
        int blockIndex = 0;
        while (offset + blockSize <= clampedLength) {
            float monoSum = 0f;
            for (int i = 0; i < blockSize; i++) {
                // Scaling by 32768 maps samples to about [-1, 1); the block average becomes one
                // ring entry.
                monoSum += samples[offset + i] / 32768f;
            }
            double sampleTimeMs = blockStartMs + (blockIndex * 1000.0) / sampleRate;
            ringBuffer[writeIndex] = monoSum / blockSize;
            writeIndex = (writeIndex + 1) % windowSize;
            sampleCount++;
            PitchDetectionResult pitchResult = null;
            // With emitInterval 512, estimates run at entries 2048, 2560, 3072 and so on; earlier
            // entries only fill the ring.
            if (sampleCount >= windowSize) {
                if (sampleCount == windowSize) {
                    hopCounter = 0;
                    pitchResult = estimatePitch(sampleTimeMs);
                } else {
                    hopCounter++;
                    if (hopCounter >= emitInterval) {
                        hopCounter = 0;
                        pitchResult = estimatePitch(sampleTimeMs);
                    }
                }
            }
            if (pitchResult != null) {
                results.add(pitchResult);
            }
            blockIndex++;
            offset += blockSize;
        }
        return results;
    }

    public PitchDetectionResult estimatePitch(double sampleTimeMs) {
        // Starting at writeIndex, the oldest entry, lays the ring out from oldest to newest.
        for (int i = 0; i < windowSize; i++) {
            int index = (writeIndex + i) % windowSize;
            frame[i] = ringBuffer[index];
        }
        long timeMs = Math.max(0L, Math.round(sampleTimeMs - latencyMs));
        double sumSquares = 0.0;
        for (int i = 0; i < windowSize; i++) {
            double sample = frame[i];
            sumSquares += sample * sample;
        }
        float rms = (float) Math.sqrt(sumSquares / windowSize);
        if (rms < SILENCE_THRESHOLD) {
            markSilent();
            return null;
        }

        // Correlate the frame with its first half through the FFT (interleaved complex arrays)
        int fftSize = fft.status;
        int frameLength = widthSize * 2;
        Arrays.fill(fftInput, 0f);
        Arrays.fill(fftKernel, 0f);
        // Whole frame as real parts; zero padding to 2 * windowSize points keeps the circular
        // product from wrapping.
        for (int i = 0; i < frameLength; i++) {
            fftInput[i * 2] = frame[i];
        }
        for (int i = 0; i < widthSize; i++) {
            // Reversing the first half turns the product into a correlation: the inverse at index
            // tau + widthSize - 1 holds the sum of frame[j] * frame[j + tau] over j below
            // widthSize.
            fftKernel[i * 2] = frame[widthSize - 1 - i];
        }
        fft.transform(fftInput, false);
        fft.transform(fftKernel, false);
        for (int i = 0; i < fftSize; i++) {
            int re = i * 2;
            int im = re + 1;
            float inputRe = fftInput[re];
            float inputIm = fftInput[im];
            float kernelRe = fftKernel[re];
            float kernelIm = fftKernel[im];
            fftProduct[re] = inputRe * kernelRe - inputIm * kernelIm;
            fftProduct[im] = inputRe * kernelIm + inputIm * kernelRe;
        }
        fft.transform(fftProduct, true);
        // Only real parts are read later, multiplied by scale, so the inverse output is taken as
        // unnormalized.
        float scale = 1.0f / fftSize;

        // YIN difference function from the sliding energies and the correlation
        float energy = 0f;
        for (int i = 0; i < widthSize; i++) {
            float sample = frame[i];
            energy += sample * sample;
        }
        difference[0] = 0f;
        float shiftedEnergy = energy;
        // d(tau) = first-half energy + energy of the window shifted by tau - 2 * correlation;
        // shiftedEnergy slides one sample per tau, adding frame[tau + widthSize - 1] and dropping
        // frame[tau - 1].
        for (int tau = 1; tau < widthSize; tau++) {
            int index = tau + widthSize - 1;
            float entering = frame[index];
            float leaving = frame[tau - 1];
            shiftedEnergy = entering * entering - leaving * leaving + shiftedEnergy;
            difference[tau] = energy + shiftedEnergy - fftProduct[index * 2] * scale * 2.0f;
        }

        // Cumulative mean normalized difference
        cmnd[0] = 1.0f;
        float runningSum = 0f;
        for (int tau = 1; tau < widthSize; tau++) {
            float value = difference[tau];
            runningSum += value;
            // Divides by the mean of d(1..tau): differences 4, 2 give cmnd 1 and 2 * 2 / 6, about
            // 0.67; a zero running sum yields 1.
            cmnd[tau] = runningSum > 0f ? value * tau / runningSum : 1.0f;
        }

        // First dip under the threshold followed down to its local minimum, else the global minimum
        int searchStart = Math.max(1, minLag);
        int searchEnd = Math.min(maxLag, cmnd.length - 1);
        int bestTau = -1;
        for (int tau = searchStart; tau <= searchEnd; tau++) {
            if (cmnd[tau] < threshold) {
                // After crossing the threshold, keeps moving while the next value is lower, so the
                // lag sits at the bottom of that dip.
                while (tau + 1 <= searchEnd && cmnd[tau + 1] < cmnd[tau]) {
                    tau++;
                }
                bestTau = tau;
                break;
            }
        }
        if (bestTau == -1) {
            float bestValue = Float.MAX_VALUE;
            for (int tau = searchStart; tau <= searchEnd; tau++) {
                float value = cmnd[tau];
                if (value < bestValue) {
                    bestTau = tau;
                    bestValue = value;
                }
            }
        }
        // Rejects when the chosen lag lies below minLag or its value is not under threshold; each
        // rejection counts toward dropping the history.
        if (bestTau < minLag || cmnd[bestTau] >= threshold) {
            markSilent();
            return null;
        }
        float bestValue = cmnd[bestTau];
        float confidence = Math.max(0f, Math.min(1f, 1.0f - bestValue));

        // Parabolic interpolation around the chosen lag
        int left = bestTau < 1 ? bestTau : bestTau - 1;
        int right = bestTau + 1;
        if (right >= cmnd.length) {
            right = bestTau;
        }
        float lag;
        // At an array edge no parabola is fitted and the lower of the lag and its one neighbour is
        // used.
        if (left == bestTau) {
            lag = !(bestValue <= cmnd[right]) ? right : bestTau;
        } else if (right == bestTau) {
            lag = !(bestValue <= cmnd[left]) ? left : bestTau;
        } else {
            float leftValue = cmnd[left];
            float rightValue = cmnd[right];
            // Parabola vertex: left 0.2, best 0.1, right 0.15 give (-0.05) / (-0.3), about 0.167,
            // so lag = bestTau + 0.167.
            float denominator = (bestValue * 2.0f - rightValue - leftValue) * 2.0f;
            lag = denominator != 0f ? (rightValue - leftValue) / denominator + bestTau : bestTau;
        }
        if (lag <= 0f) {
            markSilent();
            return null;
        }
        silentFrames = 0;

        // MIDI = 69 + 12 * log2(f / 440) with f = sampleRate / lag; sampleRate 44100 and lag about
        // 100.23 give 440 Hz and MIDI 69.
        float midiNote = (float) (REFERENCE_MIDI_NOTE + MIDI_SCALE_TWELVE * (Math.log(sampleRate / lag / REFERENCE_FREQUENCY_HZ) / Math.log(2)));

        // Pull octave jumps back towards the recent median
        float filteredMidi = midiNote;
        // With three or more history values, a note over 2 semitones from the median moves by one
        // or two octaves if that lands within 2, e.g. 69 against median 57 becomes 57.
        if (historyCount >= 3) {
            float median = medianPitch(pitchHistory, historyCount);
            float semitoneDiff = Math.abs(midiNote - median);
            if (semitoneDiff > 2.0f) {
                float bestMidi = midiNote;
                float bestDiff = semitoneDiff;
                for (int octave = -2; octave <= 2; octave++) {
                    if (octave == 0) continue;
                    float candidateMidi = midiNote + (octave * 12f);
                    float candidateDiff = Math.abs(candidateMidi - median);
                    if (candidateDiff < bestDiff) {
                        bestDiff = candidateDiff;
                        bestMidi = candidateMidi;
                    }
                }
                if (bestDiff <= 2.0f) filteredMidi = bestMidi;
            }
        }

        if (historyCount < pitchHistory.length) {
            pitchHistory[historyCount++] = filteredMidi;
        } else {
            System.arraycopy(pitchHistory, 1, pitchHistory, 0, pitchHistory.length - 1);
            pitchHistory[pitchHistory.length - 1] = filteredMidi;
        }
        // Median of the history including the new value; for an even count the upper middle is
        // taken, e.g. [57, 60] gives 60.
        float smoothMidi = medianPitch(pitchHistory, historyCount);
        // Frequency and semitone offset come from the smoothed MIDI value, not from the raw lag.
        float frequency = (float) (REFERENCE_FREQUENCY_HZ * Math.pow(2, (smoothMidi - REFERENCE_MIDI_NOTE) / MIDI_SCALE_TWELVE));
        float displaySemitone = smoothMidi - (float) REFERENCE_MIDI_NOTE;

        return new PitchDetectionResult(timeMs, frequency, smoothMidi, displaySemitone, confidence);
    }

    private static float medianPitch(float[] values, int count) {
        if (count == 0) {
            return 0f;
        }
        float[] sorted = Arrays.copyOf(values, count);
        Arrays.sort(sorted);
        return sorted[sorted.length / 2];
    }

    public void markSilent() {
        // Five consecutive rejections clear the history; the counter then holds at five until an
        // accepted pitch zeroes it.
        if (silentFrames < PITCH_MEDIAN_WINDOW) {
            silentFrames++;
            if (silentFrames >= PITCH_MEDIAN_WINDOW) {
                historyCount = 0;
            }
        }
    }

    @Override
    public void reset() {
        // pitchHistory values remain but are ignored while historyCount is 0.
        java.util.Arrays.fill(ringBuffer, 0f);
        writeIndex = 0;
        sampleCount = 0;
        hopCounter = 0;
        historyCount = 0;
        silentFrames = 0;
    }

    @Override
    public void release() {
        reset();
    }
}
