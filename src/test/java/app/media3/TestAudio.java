package app.media3;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import android.media.MediaFormat;
import android.os.Looper;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/** Test media made and measured with Debian's ffmpeg/ffprobe, and waiting for background work. */
public final class TestAudio {
    private TestAudio() {
    }

    /** A sine tone of the given length as a 44.1 kHz mono file (type from the name's extension). */
    public static File tone(File dir, String name, double hz, double seconds) throws Exception {
        File f = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=" + hz + ":duration=" + seconds + ":sample_rate=44100", "-ac", "1", f.getPath());
        return f;
    }

    public static double duration(File f) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                f.getPath()).trim());
    }

    /** The file decoded to mono 16-bit samples at 44.1 kHz. */
    public static short[] samples(File f) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getPath(), "-ac", "1", "-ar", "44100",
                "-f", "s16le", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        short[] s = new short[b.length / 2];
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /** Root mean square of samples [from, from + n). */
    public static double rms(short[] s, int from, int n) {
        double sum = 0;
        for (int i = from; i < from + n; i++) sum += (double) s[i] * s[i];
        return Math.sqrt(sum / n);
    }

    /** The left channel of 16-bit little-endian stereo PCM, from offset on. */
    public static short[] left(byte[] bytes, int offset) {
        short[] left = new short[(bytes.length - offset) / 4];
        for (int i = 0; i < left.length; i++) left[i] = (short) ((bytes[offset + 4 * i] & 0xff) | (bytes[offset + 4 * i + 1] << 8));
        return left;
    }

    /** Goertzel power of one frequency over samples at this rate. */
    public static double power(short[] pcm, double hz, double rate) {
        double k = 2 * Math.cos(2 * Math.PI * hz / rate), s1 = 0, s2 = 0;
        for (short v : pcm) {
            double s = v + k * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - k * s1 * s2;
    }

    /** The main frequency from the zero crossings of the samples at 44.1 kHz. */
    public static double frequency(short[] s) {
        int crossings = 0;
        for (int i = 1; i < s.length; i++) if (s[i - 1] < 0 && s[i] >= 0) crossings++;
        return crossings * 44100.0 / s.length;
    }

    /**
     * Hands a file's audio, decoded by ffmpeg to 44.1 kHz 16-bit stereo, to Robolectric's
     * MediaExtractor and a raw decoder, as a device's extractor and decoder give it (Robolectric's
     * read no files by themselves).
     */
    public static File extractable(File f) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getPath(), "-ac", "2", "-ar", "44100",
                "-f", "s16le", "-").start();
        byte[] pcm = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createAudioFormat("audio/raw", 44100, 2), pcm);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        return f;
    }

    /** Runs the main looper (with the clock moving) until done holds, for up to 60 s. */
    public static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) throw new AssertionError("background work did not finish");
    }

    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
