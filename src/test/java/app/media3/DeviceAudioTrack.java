package app.media3;

import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack drops its position on every flush(); a device's flush() does nothing
 * while the track plays (the player flushes on seeks without pausing the track). Robolectric's
 * also drops float samples; a device's plays them, a blocking write for as long as they last.
 * Use with @Config(shadows = ...).
 */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {
    @RealObject AudioTrack real;

    @Implementation
    @Override
    protected void flush() {
        if (real.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) super.flush();
    }

    @Implementation
    protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(size * 4).order(java.nio.ByteOrder.nativeOrder());
        bytes.asFloatBuffer().put(data, offset, size);
        int written = native_write_byte(bytes.array(), 0, size * 4, format, blocking) / 4;
        try {
            if (blocking) Thread.sleep(written * 1000L / real.getChannelCount() / real.getSampleRate());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return written;
    }
}
