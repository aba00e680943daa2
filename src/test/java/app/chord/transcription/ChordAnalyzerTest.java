package app.chord.transcription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welnedor.chordtranscription.ChordModelTier;
import com.welnedor.chordtranscription.TranscribeErrorCode;
import com.welnedor.chordtranscription.TranscribeException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chord transcription job: a file of synthesized triads goes through the app's decoding, CQT and
 * chord decoding (the chord model asset is not in the app, so the analyzer's own chroma-template
 * fallback decides) and comes out as timed chord segments.
 */
@RunWith(RobolectricTestRunner.class)
public class ChordAnalyzerTest {

    /**
     * 2 s of C major (C4 E4 G4) then 2 s of G major (D4 G4 B4), mixed from ffmpeg's sine sources
     * into a 44.1 kHz stereo WAV. Robolectric's MediaExtractor and MediaCodec read no files by
     * themselves: the WAV's PCM is handed to them as a device's extractor and decoder would give it.
     */
    public static File triads(File dir) throws Exception {
        File wav = new File(dir, "triads.wav");
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        for (String f : new String[] {"261.63", "329.63", "392", "293.66", "392", "493.88"}) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=f=" + f + ":d=2"));
        }
        cmd.addAll(Arrays.asList("-filter_complex",
                "[0][1][2]amix=inputs=3[c];[3][4][5]amix=inputs=3[g];[c][g]concat=n=2:v=0:a=1[out]",
                "-map", "[out]", "-ac", "2", "-ar", "44100", "-map_metadata", "-1", "-fflags", "+bitexact",
                "-c:a", "pcm_s16le", wav.getPath()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new AssertionError(log);
        return app.media3.TestAudio.extractable(wav);
    }

    @Test
    public void triadsComeOutAsCThenGAtTheirTimes() throws Exception {
        File wav = triads(RuntimeEnvironment.getApplication().getFilesDir());
        List<Float> progress = new ArrayList<>();
        TranscribeResult result = new ChordAnalyzer(RuntimeEnvironment.getApplication())
                .analyze(new TranscribeRequest(wav.getPath(), ChordModelTier.FOLD_5), p -> {
                    progress.add(p);
                    return kotlin.Unit.INSTANCE;
                });

        assertEquals(4000, result.getDurationMs());
        List<ChordSegment> segments = result.getChordSegments();
        assertEquals(segments.toString(), 2, segments.size());
        assertEquals("C", segments.get(0).getLabel());
        assertEquals(0, segments.get(0).getStartMs());
        assertEquals("G", segments.get(1).getLabel());
        assertTrue(segments.toString(), Math.abs(segments.get(1).getStartMs() - 2000) <= 100);
        assertEquals(4000, segments.get(1).getEndMs());
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
    }

    @Test
    public void aMissingFileIsFileNotFound() {
        try {
            new ChordAnalyzer(RuntimeEnvironment.getApplication()).analyze(
                    new TranscribeRequest("/nonexistent/song.wav", ChordModelTier.FOLD_5), p -> kotlin.Unit.INSTANCE);
            fail();
        } catch (Exception e) {
            assertEquals(TranscribeErrorCode.FILE_NOT_FOUND, ((TranscribeException) e).getErrorCode());
        }
    }
}
