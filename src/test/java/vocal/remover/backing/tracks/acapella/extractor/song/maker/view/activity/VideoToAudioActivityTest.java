/*
 * Robolectric tests for pulling audio out of a video. video() renders a 6 s clip whose tone is 1
 * kHz only from 2 s to 4 s, so a saved section can be judged by which frequency dominates. The
 * save test drags the jump-cut strip's section handles inward by 2 s each, picks a format from the
 * list dialog, saves and waits on TaskHolder.session for the output. Two shorter tests check that
 * a non-video path closes the screen and that the strip can draw before its loader has finished.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.media3.FfprobeMetadataRetriever;
import app.media3.TestAudio;
import app.task2.TaskHolder;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.jumpcut.VideoJumpCutView;
import waveform.CutSection;

/** Video to audio: the audio of the section chosen on the jump-cut strip, saved as mp3, wav or aac. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = FfprobeMetadataRetriever.class)
public class VideoToAudioActivityTest {

    /**
     * Runs work posted to Robolectric's paused main looper.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag on a view, from one x to another at height y, in small moves. */
    private static void drag(View v, float fromX, float toX, float y) {
        // Eight moves, each an eighth of the way and 10 ms apart, then the up at 100 ms and an
        // idle.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 8; i++) {
            float x = fromX + (toX - fromX) * i / 8;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** A 6 s test-card video whose sound is 440 Hz, except 1 kHz from 2 s to 4 s. */
    private static File video() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // between(t,2,4) switches the tone to 1 kHz; \\, becomes \, so ffmpeg reads a literal
        // comma. Video is H.264 and audio AAC.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=6:size=160x120:rate=10", "-f", "lavfi", "-i",
                "aevalsrc=sin(2*PI*t*if(between(t\\,2\\,4)\\,1000\\,440)):s=44100:d=6",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", f.getPath())
                .redirectErrorStream(true).start();
        // Merged output is read to the end before waitFor, so the process cannot stall on a full
        // pipe; it doubles as the failure message.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        return f;
    }

    /** The level of one frequency in 44.1 kHz samples (Goertzel). */
    private static double level(short[] s, double hz) {
        // Uses the whole array, scaled by its length so results compare across files of different
        // lengths.
        return Math.sqrt(TestAudio.power(s, hz, 44100)) / s.length;
    }

    @Test
    public void aTextFileIsRefused() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        // The file exists but holds text; after create() alone the activity must already be
        // finishing.
        java.nio.file.Files.writeString(text.toPath(), "not a video");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToAudioActivity.class).putExtra("path", text.getPath());
        assertTrue(Robolectric.buildActivity(VideoToAudioActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void theStripDrawsBeforeTheVideoIsRead() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToAudioActivity.class)
                .putExtra("path", video().getPath());
        // Only create() runs, so the strip is drawn while the section has not yet been made; the
        // test passes if that draw does not throw.
        ActivityController<VideoToAudioActivity> c = Robolectric.buildActivity(VideoToAudioActivity.class, intent).create();
        // Its first frame comes before the loader has read the clip and made the section.
        c.get().jumpCutView.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The rest of the lifecycle then runs, and the test ends once the loader has finished.
        VideoJumpCutView strip = c.start().resume().visible().get().jumpCutView;
        TestAudio.await(() -> strip.timeline.loader.finished);
    }

    @Test
    public void savesTheAudioOfTheChosenSectionInEachFormat() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        File video = video();
        // Format indices match the list positions. Index 0 is the format used without any choice,
        // so mp3 needs no dialog click.
        String[] formats = {".mp3", ".wav", ".aac"};
        for (int format = 0; format < formats.length; format++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoToAudioActivity.class)
                    .putExtra("path", video.getPath());
            // Each format gets a fresh activity on the same video.
            VideoToAudioActivity a = Robolectric.buildActivity(VideoToAudioActivity.class, intent).setup().get();
            VideoJumpCutView strip = a.jumpCutView;
            TestAudio.await(() -> strip.timeline.loader.finished);

            // The section covers the whole video; its handles cut it to 2 s .. 4 s.
            CutSection section = strip.sectionList.defaultTrack;
            // The timeline's width stands for 6 s, so a sixth of it is one second; the handles
            // move 2 s inward, cutting 0 to 6 s down to 2 to 4 s.
            float second = strip.timeline.bounds.width() / 6f;
            drag(strip, section.leftHandle.touchBounds.centerX(), section.leftHandle.touchBounds.centerX() + 2 * second, 10);
            drag(strip, section.rightHandle.touchBounds.centerX(), section.rightHandle.touchBounds.centerX() - 2 * second, 10);

            if (format > 0) {
                a.findViewById(R.id.format_view).performClick();
                idle();
                ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                // Clicks the list item at the format's index, through the adapter's own view for
                // that position.
                list.performItemClick(list.getAdapter().getView(format, null, list), format, format);
                idle();
            }
            a.findViewById(R.id.save_button).performClick();
            // Save opens HomeActivity at once; the file is written afterwards, so the state is
            // polled.
            assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            TestAudio.await(() -> Integer.valueOf(3).equals(TaskHolder.session.state.getValue()));

            File audio = new File((String) TaskHolder.session.outputs.get(0));
            // The name must start with the video's base name and end in the chosen extension; the
            // name is the failure message.
            assertTrue(audio.getName(), audio.getName().startsWith("clip") && audio.getName().endsWith(formats[format]));
            assertEquals(2.0, TestAudio.duration(audio), 0.1);
            short[] samples = TestAudio.samples(audio);
            // The kept section is all 1 kHz, so its level must be over 20 times the 440 Hz level;
            // the format is the failure message.
            assertTrue(formats[format], level(samples, 1000) > 20 * level(samples, 440));
        }
    }
}
