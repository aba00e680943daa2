/*
 * Exercises the voice changer screen on a real generated tone. setUp writes a 4 s 440 Hz WAV and
 * opens the activity on it. apply() sets the three bars, taps apply and waits until the activity
 * switches to a newly produced file, whose pitch and length the tests then measure. Changes stack,
 * because each apply works on the activity's current sourcePath, and undo walks those paths back
 * to the input. Export is checked through TaskHolder.INSTANCE, whose outputs list and state are
 * read after the done action.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import app.media2.AppInfo;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/** Voice changer job: pitch and tempo really change the audio, undo steps back, export lands in My audio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfprobeMetadataRetriever.class)
public class ChangeVoiceActivityTest {
    /**
     * The original input; two undos must lead back to this path.
     */
    private File tone;
    private ChangeVoiceActivity a;

    @Before
    public void setUp() throws Exception {
        // Gives the data directory a StatFs entry of 1<<20 blocks, with half of them free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Every source then reports 4000 ms, matching the 4 s tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        tone = TestAudio.tone(RuntimeEnvironment.getApplication().getCacheDir(), "voice.wav", 440, 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeVoiceActivity.class)
                .putExtra("path", tone.getPath());
        a = Robolectric.buildActivity(ChangeVoiceActivity.class, intent).setup().get();
    }

    /** Sets the three bars (pitch, tempo, speed) and taps apply; returns the new current file. */
    private File apply(int pitch, int tempo, int speed) throws Exception {
        a.firstSeekBar.seekBar.setProgress(pitch);
        a.secondSeekBar.seekBar.setProgress(tempo);
        a.thirdSeekBar.seekBar.setProgress(speed);
        // The path is read before the click, and apply returns once sourcePath differs from it, so
        // it waits for the new file without a fixed sleep.
        String before = a.sourcePath;
        a.findViewById(R.id.btn_apply_voice).performClick();
        TestAudio.await(() -> !a.sourcePath.equals(before));
        return new File(a.sourcePath);
    }

    /**
     * Undo asks for confirmation; the positive button confirms it, and the idle runs the posted
     * work before the test reads sourcePath.
     */
    private void confirmUndo() {
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_undo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pitchUpAnOctaveAndDoubleTempoThenExportToMyAudio() throws Exception {
        // With tempo and speed left at 50, the frequency doubles from 440 to 880 Hz within 2%, and
        // the length stays 4 s.
        File higher = apply(100, 50, 50);                 // +12 semitones
        assertEquals(880, TestAudio.frequency(TestAudio.samples(higher)), 880 * 0.02);
        assertEquals(4.0, TestAudio.duration(higher), 0.1);

        // This works on the previous output, so the length halves from 4 to 2 s while the pitch
        // stays at 880 Hz.
        File faster = apply(50, 100, 50);                 // tempo x2, on top of the first change
        assertEquals(2.0, TestAudio.duration(faster), 0.1);
        assertEquals(880, TestAudio.frequency(TestAudio.samples(faster)), 880 * 0.02);

        assertTrue(a.processItem.isEnabled());
        Shadows.shadowOf(a).clickMenuItem(R.id.menu_done);
        List<?> outputs = TaskHolder.INSTANCE.outputs;
        // Waits for both an output path and the state value the test expects; the export must then
        // sit in the Music directory and keep the 2 s length.
        TestAudio.await(() -> !outputs.isEmpty() && Integer.valueOf(3).equals(TaskHolder.INSTANCE.state.getValue()));
        File exported = new File((String) outputs.get(0));
        assertEquals(AppInfo.getMusicDirectory(), exported.getParentFile());
        assertEquals(2.0, TestAudio.duration(exported), 0.1);
    }

    @Test
    public void undoReturnsThePreviousFileAndFinallyTheOriginal() throws Exception {
        // Two different settings give two distinct files, so each undo step can be told apart.
        File first = apply(70, 50, 50);
        File second = apply(50, 50, 70);
        assertNotEquals(first, second);

        confirmUndo();
        assertEquals(first.getPath(), a.sourcePath);
        // After one undo the first change can still be undone; after the second, the original is
        // current and both undo and process are disabled.
        assertTrue(a.undoItem.isEnabled());
        confirmUndo();
        assertEquals(tone.getPath(), a.sourcePath);
        assertTrue(!a.undoItem.isEnabled() && !a.processItem.isEnabled());
    }
}
