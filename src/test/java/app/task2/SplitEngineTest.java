package app.task2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import app.media3.DeviceAudioTrack;
import app.media3.TestAudio;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SpleeterPreviewActivity;

/**
 * The split engine: a stereo song becomes its stems through the separator (vocals from the centre,
 * the backing from the sides), the same stems the preview plays, and chosen stems are mixed back
 * at their volumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class SplitEngineTest {
    /** The voice, and the G4 that both of the band's chords hold. */
    public static final double VOICE_HZ = 440, BAND_HZ = 392;

    /**
     * A stereo song at 44.1 kHz: a 440 Hz "voice" equal in both channels (the centre) and the band's
     * chords, C major (C4 E4 G4) for 2 s then G major (D4 G4 B4), in opposite phase on the two sides.
     */
    public static File duet(File out, double seconds) throws Exception {
        out.getParentFile().mkdirs();
        String voice = "0.3*sin(2*PI*" + VOICE_HZ + "*t)", band = "0.15*(sin(2*PI*" + BAND_HZ + "*t)+if(lt(t,2),"
                + "sin(2*PI*261.63*t)+sin(2*PI*329.63*t),sin(2*PI*293.66*t)+sin(2*PI*493.88*t)))";
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "aevalsrc='" + voice + "+" + band + "|" + voice + "-" + band + "':s=44100:d=" + seconds, out.getPath());
        return out;
    }

    /** One channel (0 left, 1 right) of a file as samples in [-1, 1] at 44.1 kHz. */
    public static double[] channel(File f, int c) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getPath(), "-af", "pan=mono|c0=c" + c,
                "-ar", "44100", "-f", "s16le", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        short[] s = new short[b.length / 2];
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        double[] d = new double[s.length];
        for (int i = 0; i < s.length; i++) d[i] = s[i] / 32768.0;
        return d;
    }

    /** The amplitude of one frequency in the samples (a single DFT bin over whole seconds). */
    public static double level(double[] x, double hz) {
        int n = x.length - x.length % 44100;
        double re = 0, im = 0;
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * hz * i / 44100;
            re += x[i] * Math.cos(a);
            im += x[i] * Math.sin(a);
        }
        return 2 * Math.hypot(re, im) / n;
    }

    static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
    }

    private static SplitEngine engine() {
        SplitEngine engine = new SplitEngine();
        engine.setFormats(".wav", ".wav");
        return engine;
    }

    @Test
    public void splitsTheCentreFromTheSidesAndMixesThemBackAtTheirVolumes() throws Exception {
        File mix = duet(new File(RuntimeEnvironment.getApplication().getCacheDir(), "duet.wav"), 2);
        SplitEngine engine = engine();
        ArrayList<File> stems = engine.splitTracks(3, "duet", mix.getPath());
        assertNotNull(stems);
        assertEquals(List.of("vocals3_duet.wav", "accompaniment3_duet.wav"), List.of(stems.get(0).getName(), stems.get(1).getName()));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(100), engine.progressLive.getValue());

        double[] vocals = channel(stems.get(0), 0), backing = channel(stems.get(1), 0);
        assertEquals(0.3, level(vocals, VOICE_HZ), 0.02);
        assertTrue(level(vocals, BAND_HZ) < 0.01);
        assertEquals(0.15, level(backing, BAND_HZ), 0.02);
        assertTrue(level(backing, VOICE_HZ) < 0.01);
        // The backing is the same on both channels, so a mono mix of it keeps the band.
        assertArrayEquals(backing, channel(stems.get(1), 1), 1e-4);

        // The backing alone, and both stems at half volume.
        File out = new File(mix.getParent(), "karaoke.wav");
        assertEquals(out.getPath(), engine.mixTracks(stemPaths(stems), List.of(0f, 1f), out.getPath(), 0, 0, 1));
        double[] left = channel(out, 0);
        assertEquals(0.15, level(left, BAND_HZ), 0.02);
        assertTrue(level(left, VOICE_HZ) < 0.01);
        engine.mixTracks(stemPaths(stems), List.of(0.5f, 0.5f), out.getPath(), 0, 0, 1);
        left = channel(out, 0);
        assertEquals(0.15, level(left, VOICE_HZ), 0.02);
        assertEquals(0.075, level(left, BAND_HZ), 0.01);
        assertEquals(2.0, left.length / 44100.0, 0.05);
    }

    @Test
    public void proTypesGiveFourAndFiveStemsAndACancelledRunGivesNone() throws Exception {
        File mix = duet(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav"), 2);
        ArrayList<File> four = engine().splitTracks(4, "song", mix.getPath());
        ArrayList<File> five = engine().splitTracks(5, "song", mix.getPath());
        assertEquals(4, four.size());
        assertEquals(5, five.size());
        List<String> names = new ArrayList<>();
        for (File f : five) names.add(f.getName().replace("5_song.wav", ""));
        assertEquals(5, new java.util.HashSet<>(names).size());
        assertTrue(names.containsAll(Arrays.asList("vocals", "drums", "bass", "piano", "other")));
        assertEquals(0.3, level(channel(five.get(names.indexOf("vocals")), 0), VOICE_HZ), 0.02);

        // The preview separates alike: with only the bass on, it plays the saved bass stem (from its
        // second piece on: the first was mixed before the switch).
        SourceItem item = new SourceItem();
        item.setPath(mix.getPath());
        item.setDuration(2000);
        SpleeterPreviewActivity preview = Robolectric.buildActivity(SpleeterPreviewActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), SpleeterPreviewActivity.class).putExtra("k_data", item).putExtra("k_task_type", 4)).setup().get();
        TestAudio.await(() -> preview.saveButton.getVisibility() == View.VISIBLE);
        for (int off : new int[]{0, 1, 3}) preview.player.player.setTrackEnabled(off, false);
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> heard.write(bytes, 0, bytes.length));
        preview.playButton.performClick();
        TestAudio.await(() -> heard.size() >= 88200 * 8);
        float[] played = new float[88200 * 2];
        ByteBuffer.wrap(heard.toByteArray()).order(ByteOrder.nativeOrder()).asFloatBuffer().get(played);
        double[] bass = channel(four.get(2), 0);
        assertTrue(level(bass, BAND_HZ) > 0.01);
        for (int i = 44100; i < 88200; i++) assertEquals(bass[i], played[2 * i], 1e-3);

        SplitEngine cancelled = engine();
        cancelled.state = 1;
        assertNull(cancelled.splitTracks(3, "song", mix.getPath()));
        assertNull(cancelled.mixTracks(stemPaths(four), List.of(1f, 1f, 1f, 1f), new File(mix.getParent(), "x.wav").getPath(), 0, 0, 1));
    }

    private static List<String> stemPaths(List<File> stems) {
        List<String> paths = new ArrayList<>();
        for (File f : stems) paths.add(f.getAbsolutePath());
        return paths;
    }
}
