/*
 * Robolectric tests for the trim screen. setUp grants the audio permissions, registers storage
 * stats and writes a fresh 10 s 440 Hz tone, and open() passes that path with a 10000 ms duration.
 * pickTime and slide drive the time and slider sheets. save clicks the menu and waits until the
 * first output of TaskHolder.INSTANCE lands in the music folder. Results are judged by duration,
 * by the dominant frequency at each end and by RMS near the edges.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.NumberPicker;
import app.media2.AppInfo;
import app.media2.PermissionChecker;
import app.media3.FfprobeMetadataRetriever;
import app.media3.TestAudio;
import app.task2.TaskHolder;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

/** Trim job: keep or delete a range of a song, with fades, and find the result in My audio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfprobeMetadataRetriever.class)
public class TrimAudioActivityTest {
    /**
     * Rewritten by setUp before each test; the keep test overwrites it with a two-note file at the
     * same path before opening.
     */
    private File tone;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.audioPermissions());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        tone = TestAudio.tone(RuntimeEnvironment.getApplication().getCacheDir(), "tone.wav", 440, 10);
    }

    private TrimAudioActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimAudioActivity.class)
                .putExtra("path", tone.getPath()).putExtra("duration", 10000L);
        return Robolectric.buildActivity(TrimAudioActivity.class, intent).setup().get();
    }

    /** Taps a time label and picks min:sec.tenth in the time sheet. */
    private static void pickTime(TrimAudioActivity a, int labelId, int seconds) {
        a.findViewById(labelId).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.hour_picker)).setValue(0);
        ((NumberPicker) sheet.findViewById(R.id.minute_picker)).setValue(seconds);
        ((NumberPicker) sheet.findViewById(R.id.second_picker)).setValue(0);
        sheet.findViewById(R.id.btnConfirm).performClick();
        // The main looper is idled so the confirmed time is applied before the next tap.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps an action and sets the slider of its sheet (fades: tenths of a second). */
    private static void slide(TrimAudioActivity a, int actionId, int progress) {
        a.findViewById(actionId).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextSeekBar) sheet.findViewById(R.id.seek_completion)).setProgress(progress);
        sheet.findViewById(R.id.btnConfirm).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Saves through the menu and returns the file that lands in the music folder (My audio). */
    private File save(TrimAudioActivity a) throws Exception {
        File myAudio = AppInfo.getMusicDirectory();
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_save);
        // The output list is taken once; the wait then requires state 3, at least one entry and a
        // first entry whose folder is the music directory.
        List<?> outputs = TaskHolder.INSTANCE.outputs;
        TestAudio.await(() -> Integer.valueOf(3).equals(TaskHolder.INSTANCE.state.getValue()) && !outputs.isEmpty()
                && new File((String) outputs.get(0)).getParentFile().equals(myAudio));
        return new File((String) outputs.get(0));
    }

    @Test
    public void keepModeSavesTheSelectedFiveSecondsWithBothTones() throws Exception {
        // 440 Hz for 5 s, then 1 kHz for 5 s
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "aevalsrc=sin(2*PI*t*if(lt(t\\,5)\\,440\\,1000)):s=44100:d=10", "-ac", "1", tone.getPath()).start();
        assertEquals(0, p.waitFor());
        TrimAudioActivity a = open();
        // Keeping 2 s to 7 s gives 5 s: its first second, 2 to 3 s, is 440 Hz and its last, 6 to 7
        // s, is 1 kHz.
        pickTime(a, R.id.trim_start_time, 2);
        pickTime(a, R.id.trim_end_time, 7);
        File out = save(a);
        assertEquals(5.0, TestAudio.duration(out), 0.05);
        short[] s = TestAudio.samples(out);
        // 44100 samples is one second at 44.1 kHz.
        assertEquals(440, TestAudio.frequency(java.util.Arrays.copyOfRange(s, 0, 44100)), 5);
        assertEquals(1000, TestAudio.frequency(java.util.Arrays.copyOfRange(s, s.length - 44100, s.length)), 5);
    }

    @Test
    public void deleteModeSavesTheRestWithFades() throws Exception {
        TrimAudioActivity a = open();
        a.findViewById(R.id.rb_delete).performClick();
        pickTime(a, R.id.trim_start_time, 2);
        pickTime(a, R.id.trim_end_time, 5);
        slide(a, R.id.fade_in_action_container, 10);    // 1.0 s
        slide(a, R.id.fade_out_action_container, 10);
        File out = save(a);
        // Deleting 2 s to 5 s of 10 s leaves 7 s.
        assertEquals(7.0, TestAudio.duration(out), 0.1);
        short[] s = TestAudio.samples(out);
        // 441 samples is 10 ms. With 1.0 s fades the first and last 10 ms must each be under a
        // tenth of the level in the middle.
        double middle = TestAudio.rms(s, s.length / 2, 441);
        assertTrue(TestAudio.rms(s, 0, 441) < middle / 10);
        assertTrue(TestAudio.rms(s, s.length - 441, 441) < middle / 10);
    }
}
