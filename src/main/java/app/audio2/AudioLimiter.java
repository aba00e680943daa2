/*
 * Limits the peaks of 16-bit PCM. For each frame it finds the loudest channel, computes the gain
 * that would bring that peak down to a ceiling just below full scale, and smooths the gain toward
 * it. The smoothing uses a 1 ms attack, a 5 ms hold and a 50 ms release. It then writes the
 * scaled, clamped samples as bytes. gain and holdCounter carry over between calls; reset() returns
 * them to unity, and both methods are synchronized.
 */
package app.audio2;

import audio.util.AppSdkCore;

public final class AudioLimiter
{
    private static final float LIMIT_DBFS = -0.015f;
    private static final float LIMIT_SHORT = 32767f;
    private static final float attackMs = 1.0f;
    /**
     * 10 raised to -0.015 is about 0.966, so ceilingSample is about 31655.
     */
    public static final float ceilingGain = ((float) Math.pow(10.0, LIMIT_DBFS));
    public static final int ceilingSample = Math.round(ceilingGain * LIMIT_SHORT);
    private static final float releaseMs = 50.0f;
    public final float attackCoeff;
    public final int bytesPerSample;
    public final int channelCount;
    public float gain = 1.0f;
    public int holdCounter = 0;
    public final int holdSamples;
    public final float releaseCoeff;

    public AudioLimiter(int sampleRate, int channelCount, int bytesPerSample)
    {
        int rate = Math.max(1, sampleRate);
        this.channelCount = Math.max(1, channelCount);
        this.bytesPerSample = bytesPerSample;
        float attackSec = Math.max(0.001f, attackMs / 1000.0f);
        float releaseSec = Math.max(0.001f, releaseMs / 1000.0f);
        // One-pole smoothing coefficients exp(-1/(seconds*rate)). At 44100 Hz the attack gives
        // exp(-1/44.1), about 0.978, and the release exp(-1/2205), about 0.99955.
        this.attackCoeff = (float) Math.exp(-1.0d / (attackSec * ((float) rate)));
        this.releaseCoeff = (float) Math.exp(-1.0d / (releaseSec * ((float) rate)));
        // Hold lasts 5 ms of frames; at 44100 Hz, round(220.5) gives 221.
        this.holdSamples = Math.max(0, Math.round(((float) rate) * 0.005f));
    }

    public synchronized void limitPcm(int[] srcRaw, byte[] dstBytes, int pcmSize)
    {
        // Only 2-byte samples are handled; otherwise dstBytes is left untouched.
        if (this.bytesPerSample != 2 || srcRaw == null || dstBytes == null || pcmSize <= 0) {
            return;
        }
        // pcmSize is in bytes, so each sample takes two.
        int totalSamples = pcmSize >> 1;
        if (srcRaw.length < totalSamples || dstBytes.length < pcmSize) {
            return;
        }
        int channels = this.channelCount;
        // Samples left over after the last full frame are not written.
        int frames = totalSamples / channels;
        int index = 0;
        for (int frame = 0; frame < frames; frame++) {
            int peak = 0;
            for (int ch = 0; ch < channels; ch++) {
                int value = srcRaw[index + ch];
                if (value < 0) {
                    value = -value;
                }
                if (value > peak) {
                    peak = value;
                }
            }
            float targetGain = 1.0f;
            if (peak > ceilingSample) {
                // Scales the peak to the ceiling. A peak of 32767 gives 0.966/(32767/32768), about
                // 0.966.
                targetGain = ceilingGain / (((float) peak) * (1.0f / 32768.0f));
            }
            // A falling target uses the fast attack and restarts the hold countdown.
            if (targetGain < this.gain) {
                float f8 = this.attackCoeff;
                this.gain = (1.0f - f8) * targetGain + this.gain * f8;
                this.holdCounter = this.holdSamples;
            } else if (this.holdCounter <= 0 || targetGain <= this.gain) {
                float f9 = this.releaseCoeff;
                this.gain = (1.0f - f9) * targetGain + this.gain * f9;
            } else {
                // During the hold the gain stays frozen.
                this.holdCounter--;
            }
            for (int ch = 0; ch < channels; ch++) {
                int sampleIndex = index + ch;
                int value = Math.round(((float) srcRaw[sampleIndex]) * this.gain);
                if (value > 32767) {
                    value = 32767;
                } else if (value < -32768) {
                    value = -32768;
                }
                // Each sample is written at byte offset sampleIndex*2, the same position it came
                // from.
                AppSdkCore.writeShort((short) value, dstBytes, sampleIndex << 1);
            }
            index += channels;
        }
    }

    public synchronized void reset()
    {
        this.gain = 1.0f;
        this.holdCounter = 0;
    }
}
