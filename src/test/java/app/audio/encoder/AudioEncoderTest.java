/*
 * Records a generated 440 Hz tone through WavEncoder and Mp3Encoder the way a recorder thread
 * would, then reads each file back with ffprobe to check codec, sample rate, channels and
 * duration. record links the encoder calls in their needed order: start2 sets the format and
 * returns the buffer size, writeSamples takes the samples block by block, and finish closes the
 * file. The WAV test also compares the stored samples with the input one for one.
 */
package app.audio.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recorder job: recorded PCM is written as WAV and as MP3 (LAME) files that players read back. */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {

    /** seconds of a 440 Hz tone, interleaved for the channel count. */
    static short[] tone(int rate, int channels, double seconds) {
        // The length is whole frames times channels, and i / channels is the frame index, so all
        // channels of a frame get the same value; in stereo, indexes 0 and 1 match.
        short[] s = new short[(int) (rate * seconds) * channels];
        for (int i = 0; i < s.length; i++) s[i] = (short) (Math.sin(2 * Math.PI * 440 * (i / channels) / rate) * 10000);
        return s;
    }

    /** Feeds the samples in the buffer size that start2 hands back, as the recorder thread does. */
    static void record(AudioEncoder encoder, File out, int rate, int channels, short[] samples) throws Exception {
        // start2 returns bytes, halved here to a count of shorts; the Math.min bound makes the
        // last block shorter when the samples don't divide evenly.
        int bufferShorts = encoder.start2(out, rate, 128, channels) / 2;
        for (int at = 0; at < samples.length; at += bufferShorts) {
            short[] block = Arrays.copyOfRange(samples, at, Math.min(samples.length, at + bufferShorts));
            encoder.writeSamples(block, block.length);
        }
        encoder.finish();
    }

    /** "codec,rate,channels,duration" of the first audio stream, read by ffprobe. */
    static String probe(File f) throws Exception {
        // With csv=p=0:nk=1 only bare values are printed, the stream's on one line and the format
        // duration on another; joining the lines with commas gives one string the tests index as
        // codec, rate, channels, duration.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,channels:format=duration", "-of", "csv=p=0:nk=1", f.getPath())
                .redirectErrorStream(true).start();
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) sb.append(sb.length() > 0 ? "," : "").append(l.trim());
        }
        // A non-zero exit fails the test here, before a partial string could be split and indexed.
        assertEquals(0, p.waitFor());
        return sb.toString();
    }

    @Test
    public void wavRecordingHoldsTheSamplesBehindAValidHeader() throws Exception {
        File out = File.createTempFile("rec", ".wav");
        short[] samples = tone(16000, 1, 2.0);
        record(new WavEncoder(), out, 16000, 1, samples);

        String[] info = probe(out).split(",");
        assertEquals("pcm_s16le", info[0]);
        assertEquals("16000", info[1]);
        assertEquals("1", info[2]);
        assertEquals(2.0, Double.parseDouble(info[3]), 0.001);
        byte[] file = Files.readAllBytes(out.toPath());
        short[] back = new short[samples.length];
        // Samples start right after the 44-byte header; reading exactly samples.length shorts
        // throws if the file holds fewer, and any extra trailing data is ignored.
        ByteBuffer.wrap(file, 44, file.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(back);
        assertArrayEquals(samples, back);
    }

    @Test
    public void mp3RecordingIsAStereoMp3OfTheRecordedLength() throws Exception {
        File out = File.createTempFile("rec", ".mp3");
        record(new Mp3Encoder(), out, 44100, 2, tone(44100, 2, 2.0));

        String[] info = probe(out).split(",");
        assertEquals("mp3", info[0]);
        assertEquals("44100", info[1]);
        assertEquals("2", info[2]);
        assertEquals(2.0, Double.parseDouble(info[3]), 0.1);
    }
}
