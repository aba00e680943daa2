/*
 * Runs FFmpegProcessor on real files. command() passes arguments through buildCommand, and
 * execute() runs the result and returns whether it worked. Progress reaches the listener only once
 * the main looper is idled. The last test drives the processor's FFmpegHelper directly with
 * HeldEngine runs, so the test decides when each run ends.
 */
package app.media3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.dorvirix.ffmpeg.BaseEngine;
import com.dorvirix.ffmpeg.EngineTask;
import com.dorvirix.ffmpeg.FFmpegHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Editing engine job: the editors' ffmpeg commands go through the ffmpeg wrapper (FFmpegHelper). */
@RunWith(RobolectricTestRunner.class)
public class FFmpegProcessorTest {
    /**
     * One directory shared by every test here; outputs are written with -y, so reruns overwrite
     * them.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    private static String[] command(FFmpegProcessor p, String... args) {
        return (String[]) p.buildCommand(new ArrayList<>(Arrays.asList(args))).toArray(new String[0]);
    }

    @Test
    public void trimsThroughTheWrapperAndReportsProgressOnTheMainThread() throws Exception {
        File in = TestAudio.tone(dir, "tone.wav", 440, 10);
        File out = new File(dir, "trim.wav");
        FFmpegProcessor processor = new FFmpegProcessor();
        List<Integer> progress = new ArrayList<>();
        processor.setProgressListener(progress::add);

        // Skipping 2 s and keeping 3 s of the 10 s tone must leave exactly 3 s.
        assertTrue(processor.execute(command(processor, "-y", "-i", in.getPath(), "-ss", "2", "-t", "3", out.getPath())));
        // Progress is posted to the main looper, so the list stays empty until the looper runs.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3.0, TestAudio.duration(out), 0.01);
        assertFalse(progress.isEmpty());
        assertTrue(progress.get(progress.size() - 1) <= 100);
    }

    @Test
    public void aStreamCopyTheOutputCannotTakeIsRetriedReencodedAndAMissingInputFails() throws Exception {
        File in = TestAudio.tone(dir, "tone.wav", 440, 2);
        File out = new File(dir, "copy.mp3");
        FFmpegProcessor processor = new FFmpegProcessor();
        // PCM can't be copied into MP3: the wrapper retries without "-acodec copy"
        assertTrue(processor.execute(command(processor, "-y", "-i", in.getPath(), "-acodec", "copy", out.getPath())));
        assertEquals(2.0, TestAudio.duration(out), 0.1);

        // A missing input must make execute() return false and leave no output file behind.
        assertFalse(processor.execute(command(processor, "-y", "-i", new File(dir, "none.wav").getPath(), out.getPath() + ".wav")));
        assertFalse(new File(out.getPath() + ".wav").exists());
    }


    /** An engine whose run lasts until its latch opens; stop() only records the call. */
    private static final class HeldEngine extends BaseEngine {
        /**
         * run() blocks on this latch, so the test chooses the moment each run returns.
         */
        final CountDownLatch end = new CountDownLatch(1);
        volatile boolean stopped;

        @Override
        public int run() {
            try {
                end.await();
            } catch (InterruptedException ignored) {
            }
            return -1;
        }

        @Override
        public int stop() {
            // Set only when the helper's cancel reaches this engine; the test reads it after the
            // cancel.
            stopped = true;
            return 0;
        }
    }

    @Test
    public void aCancelledRunThatEndsLateLeavesTheNextRunCancellable() throws Exception {
        // Uses the processor's own helper, so mCurrentEngine is the state the processor cancels
        // through.
        FFmpegHelper helper = new FFmpegProcessor().ffmpeg;
        HeldEngine first = new HeldEngine();
        HeldEngine second = new HeldEngine();
        EngineTask firstTask = new EngineTask(helper, first);
        firstTask.start();
        TestAudio.await(() -> helper.mCurrentEngine == first);
        // Cancel clears the current engine (awaited next) even though first's run is still
        // blocked.
        helper.cancel();
        TestAudio.await(() -> helper.mCurrentEngine == null);
        new EngineTask(helper, second).start();
        TestAudio.await(() -> helper.mCurrentEngine == second);

        // the cancelled run returns only now, while the second one runs; then the user cancels that
        first.end.countDown();
        // After join, first has returned and the helper has finished whatever it does when a run
        // ends.
        firstTask.join();
        // This cancel still has to reach second, which fails if the late end of first cleared or
        // replaced the current engine.
        helper.cancel();
        TestAudio.await(() -> helper.mCurrentEngine == null);
        second.end.countDown();
        assertTrue(second.stopped);
    }
}
