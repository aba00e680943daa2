/*
 * Checks the header WavEncoder writes for a stereo recording, and the recorder buffer size that
 * start2 returns for mono at three sample rates.
 */
package app.audio.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Encoder rules: the WAV header's sizes and rates, and the recorder buffer handed out by start2. */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderRulesTest {

    @Test
    public void stereoWavHeaderCountsBytesPerFrameAndTheRiffSize() throws Exception {
        File out = File.createTempFile("rec", ".wav");
        WavEncoder encoder = new WavEncoder();
        encoder.start2(out, 22050, 0, 2);
        // 22050 shorts over 2 channels are 11025 frames; two calls give 44100 shorts, which is
        // 88200 data bytes.
        short[] half = new short[22050];   // 0.5 s of stereo frames, written in two calls
        encoder.writeSamples(half, half.length);
        encoder.writeSamples(half, half.length);
        encoder.finish();

        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The file is the 44-byte header plus 88200 data bytes; the RIFF size at offset 4 counts
        // everything after its own 8 bytes, so 88200 + 36.
        assertEquals(44 + 88200, h.capacity());
        assertEquals(88200 + 36, h.getInt(4));
        // Offsets 22, 24, 32, 34 and 40 hold the channel count, sample rate, block align, bits per
        // sample and data size.
        assertEquals(2, h.getShort(22));
        assertEquals(22050, h.getInt(24));
        assertEquals(88200, h.getInt(28));   // byte rate = 22050 * 2 channels * 2 bytes
        assertEquals(4, h.getShort(32));     // block align
        assertEquals(16, h.getShort(34));
        assertEquals(88200, h.getInt(40));
    }

    @Test
    public void recorderBufferIsWholeBlocksOf120SamplesAndNotBelowTheMinimum() throws Exception {
        for (int rate : new int[] {8000, 44100, 48000}) {
            int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            int size = new WavEncoder().start2(File.createTempFile("rec", ".wav"), rate, 0, 1);
            // size is in bytes, so size / 2 is a count of 16-bit samples; it must be a whole
            // number of 120-sample blocks and at least the platform minimum for that rate.
            assertEquals(0, (size / 2) % 120);
            assertTrue(size + " < " + min, size >= min);
        }
    }
}
