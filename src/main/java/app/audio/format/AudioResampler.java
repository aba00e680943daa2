package app.audio.format;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.SonicAudioProcessor;

import java.nio.ByteBuffer;

/**
 * Changes the playback speed of 16-bit PCM while keeping its pitch (media3's Sonic). A new speed
 * is set on the field together with pendingRecreate and takes effect at the next flush.
 */
public final class AudioResampler {
    public float speed = 1.0f;
    public boolean pendingRecreate;
    private final SonicAudioProcessor sonic = new SonicAudioProcessor();

    public void configure(AudioFormatInfo format) throws AudioProcessor.UnhandledAudioFormatException {
        sonic.setSpeed(speed);
        sonic.configure(format.toMedia3());
    }

    public boolean isActive() {
        return sonic.isActive();
    }

    public void queueInput(ByteBuffer input) {
        sonic.queueInput(input);
    }

    public void queueEndOfStream() {
        sonic.queueEndOfStream();
    }

    public ByteBuffer getOutput() {
        return sonic.getOutput();
    }

    public boolean isEnded() {
        return sonic.isEnded();
    }

    public void flush() {
        if (pendingRecreate) {
            sonic.setSpeed(speed);
            pendingRecreate = false;
        }
        sonic.flush();
    }

    public void reset() {
        sonic.reset();
        speed = 1.0f;
        pendingRecreate = false;
    }
}
