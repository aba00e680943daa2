/*
 * Immutable PCM format description; the resampler hands it to media3 through toMedia3 when it
 * configures its processor.
 */
package app.audio.format;

import androidx.media3.common.audio.AudioProcessor;

/** A PCM format: sample rate, channel count and encoding (2 = 16-bit PCM, as android.media.AudioFormat). */
public final class AudioFormatInfo {
    public final int sampleRate;
    public final int channelCount;
    public final int encoding;

    public AudioFormatInfo(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
    }

    /**
     * The three fields go to media3's AudioFormat unchanged, in the same order: sample rate,
     * channel count, encoding.
     */
    public AudioProcessor.AudioFormat toMedia3() {
        return new AudioProcessor.AudioFormat(sampleRate, channelCount, encoding);
    }

    @Override
    public String toString() {
        return "AudioFormatInfo{sampleRate=" + sampleRate + ", channelCount=" + channelCount + ", encoding=" + encoding + "}";
    }
}
