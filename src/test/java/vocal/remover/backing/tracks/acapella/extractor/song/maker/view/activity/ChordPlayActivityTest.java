package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.media3.DeviceAudioTrack;
import app.media3.TestAudio;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.chord.transcription.ChordAnalyzerTest;
import app.media.picker.TaskListClickListener;
import app.media.picker.TaskListFragment;
import com.dorvirix.billing.ProfessionalSubActivity;
import chord.view.Chord;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongPredicate;
import chordplay.RepeatMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.chord.MeasureChordTimelineView;

/**
 * Chord job: a finished task's chord button (task row, tag 6) opens the chord screen, which
 * transcribes the accompaniment, shows the current chord, timeline beat and fingering while the
 * mixing player plays, loops an A-B range, and keeps the chords for the next opening.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class ChordPlayActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAudioTrack.OnAudioDataWrittenListener realTime = (track, bytes, format) -> {
        // Robolectric's AudioTrack takes a write at once; a device's blocking write lasts as long
        // as its audio (44.1 kHz 16-bit stereo).
        try {
            Thread.sleep(bytes.length * 1000L / 176400);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };
    private final List<ActivityController<ChordPlayActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(realTime);
        for (ActivityController<ChordPlayActivity> c : opened) c.pause().stop().destroy();
    }

    private ChordPlayActivity openFromTaskRow(File wav) throws Exception {
        SplitterTask task = new SplitterTask();
        task.id = 7;
        task.state = 10;
        task.duration = 4000;
        task.title = "triads";
        task.source = wav.getPath();
        TaskWithTracks row = new TaskWithTracks();
        row.task = task;
        row.tracks = new ArrayList<>(Arrays.asList(new TaskTrack(7, TaskTrack.TYPE_ACCOMPANIMENT, 3, wav.getPath(), wav.length(), 4000)));
        View chordButton = new View(app);
        chordButton.setId(R.id.skip_previous_music);
        chordButton.setTag(6);
        new TaskListClickListener(new TaskListFragment()).onItemAction(chordButton, 0, row);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ChordPlayActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ChordPlayActivity> c = Robolectric.buildActivity(ChordPlayActivity.class, started).setup();
        opened.add(c);
        ChordPlayActivity a = c.get();
        for (int i = 0; i < 300 && a.getChordSegments().isEmpty(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    private static String names(List<Chord> chords) {
        StringBuilder b = new StringBuilder();
        for (Chord c : chords) b.append(c.tone).append(c.chordName).append(' ').append(c.startTime).append('-').append(c.endTime).append(' ');
        return b.toString().trim();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = MeasureChordTimelineView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Idles the screen while it plays, for up to timeoutMs or until done holds for the position;
     * every new position is checked against the chord shown, the timeline's beat cell and the
     * fingering row.
     */
    @SuppressWarnings("unchecked")
    private long play(ChordPlayActivity a, LongPredicate done, long timeoutMs, List<Long> seen) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        long p = a.getSeekPosition();
        while (!done.test(p) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            p = a.getSeekPosition();
            if (!seen.isEmpty() && seen.get(seen.size() - 1) == p) continue;
            seen.add(p);
            String shown = a.tvCurrentChord.getText().toString();
            // The highlighted beat cell, and the chord name on the cell where its chord starts.
            int cell = (Integer) field(a.timelineView, "highlightedIndex");
            List<TextView> cells = (List<TextView>) field(a.timelineView, "chordViews");
            String cellText = "";
            for (int i = cell; i >= 0 && cellText.isEmpty(); i--) cellText = cells.get(i).getText().toString();
            String expected = p < 1900 ? "C" : p > 2100 && p < 3950 ? "G" : null;
            if (expected != null) {
                assertEquals("at " + p, expected, shown);
                assertEquals("at " + p, expected, cellText);
                assertEquals("at " + p, expected.equals("C") ? 0 : 1, a.fingeringProgressView.currentIndex);
                assertEquals("at " + p, p / a.timelineView.beatDurationMs, cell);
            }
        }
        return p;
    }

    @Test
    public void chordsFollowPlaybackAndABRepeatLoops() throws Exception {
        ChordPlayActivity a = openFromTaskRow(ChordAnalyzerTest.triads(app.getFilesDir()));
        List<Chord> chords = a.getChordSegments();
        assertTrue(names(chords), chords.size() == 2 && chords.get(0).tone.equals("C") && chords.get(1).tone.equals("G"));
        assertEquals(View.GONE, a.loadingContainer.getVisibility());

        ShadowAudioTrack.addAudioDataListener(realTime);
        java.io.ByteArrayOutputStream heard = new java.io.ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener tap = (track, bytes, format) -> heard.write(bytes, 0, bytes.length);
        ShadowAudioTrack.addAudioDataListener(tap);
        a.fingeringButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.timelineView.getVisibility());
        assertEquals(View.VISIBLE, a.fingeringProgressView.getVisibility());
        // The whole track plays; at its end the screen rewinds to 0 and stops.
        List<Long> seen = new ArrayList<>();
        a.playButton.performClick();
        play(a, p -> p == 0 && seen.stream().anyMatch(x -> x > 3800), 8000, seen);
        assertTrue(seen.toString(), seen.stream().anyMatch(x -> x > 100 && x < 1900));
        assertTrue(seen.toString(), seen.stream().anyMatch(x -> x > 2100 && x < 3900));
        assertEquals(0, a.getSeekPosition());
        // The metronome is off until its sheet's switch turns it on: then its clicks are mixed in.
        double off = clicks(heard.toByteArray());
        a.metronomeButton.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.CompoundButton) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.metronomeSwitch)).setChecked(true);
        heard.reset();

        // A at the start, B a second or more later: playback then loops between them.
        a.abButton.performClick();
        a.playButton.performClick();
        seen.clear();
        long markB = play(a, p -> p >= 1000, 4000, seen);
        a.abButton.performClick();
        assertEquals(RepeatMode.AB_ACTIVE, a.getRepeatMode());
        assertEquals(0, a.getRepeatStart());
        assertEquals(markB, a.getRepeatEnd());
        seen.clear();
        play(a, p -> false, 2500, seen);
        int wraps = 0;
        for (int i = 1; i < seen.size(); i++) {
            assertTrue(seen.toString(), seen.get(i) < markB + 300);
            if (seen.get(i) < seen.get(i - 1)) wraps++;
        }
        assertTrue(seen.toString(), wraps >= 1);
        ShadowAudioTrack.removeAudioDataListener(tap);
        double on = clicks(heard.toByteArray());
        assertTrue(off + " " + on, on > 20 * off);
    }

    /** The share of 1 kHz (the metronome's click tone) in 44.1 kHz 16-bit stereo output (Goertzel, left channel). */
    private static double clicks(byte[] pcm) {
        short[] s = TestAudio.left(pcm, 0);
        double total = 1 + Math.pow(TestAudio.rms(s, 0, s.length), 2) * s.length;
        return TestAudio.power(s, 1000, 44100) / (total * (s.length + 1));
    }

    @Test
    public void aSecondOpeningShowsTheKeptChords() throws Exception {
        File wav = ChordAnalyzerTest.triads(app.getFilesDir());
        ChordPlayActivity first = openFromTaskRow(wav);
        String found = names(first.getChordSegments());
        assertFalse(found.isEmpty());
        opened.remove(0).pause().stop().destroy();

        // The audio can no longer be decoded, so what shows now is what the first opening kept.
        ShadowMediaExtractor.reset();
        ChordPlayActivity second = openFromTaskRow(wav);
        assertEquals(found, names(second.getChordSegments()));
        assertEquals(View.GONE, second.loadingContainer.getVisibility());

        // Jumping to a beat past the first minute is a premium feature: unpaid, the paywall opens.
        second.timelineView.onBeatSelectedListener.invoke(61_000L, null, true);
        Intent paywall = Shadows.shadowOf(second).getNextStartedActivity();
        assertEquals(ProfessionalSubActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("chord", paywall.getStringExtra("from"));
        assertEquals(0, second.getSeekPosition());
    }

}
