/*
 * Trims a hand-built WAV tone with LanSoProcessor after the SDK is initialised, then checks the
 * output length with ffprobe and that progress was reported. The second test shows that a missing
 * input makes execute() return false and create no file.
 */
package app.media3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import com.lansosdk.videoeditor.LanSoEditor;
import org.junit.Test;

/** Editing engine job: the LanSo processor runs the editors' ffmpeg commands (here a trim) and reports progress. */
public class LanSoProcessorTest {

    /** A 10 s, 440 Hz mono tone at 8 kHz as a WAV file. */
    static File tone10s() throws Exception {
        // 8000 samples a second for 10 s gives n = 80000 mono samples.
        int rate = 8000, n = 10 * rate;
        // A 44-byte header plus 2 bytes per 16-bit sample: 44 + 160000 = 160044 bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 + data bytes; the fmt chunk is 16 bytes: PCM (1), one channel, the rate,
        // 16000 bytes a second, 2-byte frames, 16 bits; then the data chunk's byte count.
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        // Peak 10000 stays well inside the 16-bit range, so the sine is never clipped.
        for (int i = 0; i < n; i++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / rate) * 10000));
        // A temp file in the system temp directory; the trim output is written beside it.
        File f = File.createTempFile("tone", ".wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    static double duration(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                f.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return Double.parseDouble(out);
    }

    @Test
    public void trimsATenSecondToneToThreeSeconds() throws Exception {
        File in = tone10s();
        File out = new File(in.getParent(), "trim-" + in.getName());
        LanSoProcessor processor = new LanSoProcessor();
        List<Integer> progress = new ArrayList<>();
        processor.setProgressListener(progress::add);
        // The SDK must be initialised before isAvailable() and execute() are used.
        LanSoEditor.initSDK(null);   // as App.onCreate does
        assertTrue(processor.isAvailable());

        ArrayList<String> args = new ArrayList<>(Arrays.asList("-y", "-i", in.getPath(), "-ss",
                String.format(Locale.US, "%.3f", 2.0), "-t", "3", out.getPath()));
        String[] command = (String[]) processor.buildCommand(args).toArray(new String[0]);

        assertTrue(processor.execute(command));
        assertEquals(3.0, duration(out), 0.01);
        assertFalse(progress.isEmpty());
    }

    @Test
    public void aFailingCommandIsReportedAsFailure() throws Exception {
        LanSoProcessor processor = new LanSoProcessor();
        File missing = new File(tone10s().getParent(), "no-such-input.wav");
        File out = new File(missing.getParent(), "never.wav");
        // Removes any file from an earlier run so the final exists() check means something.
        out.delete();
        assertFalse(processor.execute(new String[] {"-y", "-i", missing.getPath(), out.getPath()}));
        assertFalse(out.exists());
        processor.cancel();   // nothing running: a no-op
    }
}
