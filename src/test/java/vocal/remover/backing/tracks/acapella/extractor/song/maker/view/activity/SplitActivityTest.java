/*
 * Edits a ten-second tone on SplitActivity's timeline. setUp grants audio access, gives the disk
 * free space, makes every MediaPlayer report 10,000 ms, and opens the activity with a SourceItem
 * for the file. cutAt scrolls the timeline to a time and taps cut, and tap touches a segment to
 * select it; both idle the looper for 100 ms afterwards with frames, so views settle between
 * steps. One test saves three segments and checks their lengths in the music directory; the other
 * undoes a cut through the confirm dialog.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import app.media2.AppInfo;
import app.media2.PermissionChecker;
import app.media3.FfprobeMetadataRetriever;
import app.media3.TestAudio;
import app.task2.TaskHolder;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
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
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.mix.MixGroupView;

/** Song segmentation job: cut a song on the timeline, revert a cut, and save the segments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfprobeMetadataRetriever.class)
public class SplitActivityTest {
    /**
     * A fresh activity is built for each test in setUp.
     */
    private SplitActivity a;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.audioPermissions());
        // 2^19 available blocks of 4096 bytes come to 2,147,483,648 bytes free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Each source reports a 10,000 ms duration with no preparation delay, which matches the
        // item's duration set below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        File song = TestAudio.tone(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav", 440, 10);
        SourceItem item = new SourceItem();
        item.setPath(song.getPath());
        item.setDuration(10000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitActivity.class).putExtra("k_data", item);
        // visible() attaches the window, so the timeline is laid out and can receive touches.
        a = Robolectric.buildActivity(SplitActivity.class, intent).setup().visible().get();
        frames();
    }

    private static void frames() {
        // Advances the clock 100 ms and runs the delayed posts that fall due in that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags the timeline so that the playhead stands at ms, then taps cut. */
    private void cutAt(int ms) {
        // The playhead time follows the horizontal scroll, so scrolling to msToPx(ms) places it at
        // ms before cut is tapped.
        a.mixView.scrollView.scrollTo(a.mixView.groupView.msToPx(ms), 0);
        frames();
        a.findViewById(R.id.cut).performClick();
        frames();
    }

    /** Taps the segment that lies at ms on the timeline, which selects it. */
    private void tap(int ms) {
        MixGroupView group = a.mixView.groupView;
        // x adds centerOffset to the time's pixel position, and y sits 5 px below the top of the
        // first child, so the touch lands on a segment.
        float x = group.centerOffset + group.msToPx(ms), y = group.getChildAt(0).getTop() + 5;
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point count as a tap, not a drag.
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames();
    }

    @Test
    public void aSongCutAtTwoPointsIsSavedAsThreeSegmentsInMyAudio() throws Exception {
        // The cut at 3000 gives [0,3000] and [3000,10000]. Tapping 4500 selects the second part,
        // and the cut at 6000 splits it, giving lengths of 3, 3 and 4 seconds.
        cutAt(3000);
        tap(4500);
        cutAt(6000);
        assertTrue(a.splitMenuItem.isEnabled());

        File myAudio = AppInfo.getMusicDirectory();
        List<String> outputs = new ArrayList<>();
        // resultsLive is shared by the whole process, so only lists whose first file lies in the
        // music directory are collected.
        TaskHolder.INSTANCE.resultsLive.observeForever(r -> {
            List<String> list = (List<String>) r;
            if (list != null && !list.isEmpty() && myAudio.equals(new File(list.get(0)).getParentFile())) outputs.addAll(list);
        });
        Shadows.shadowOf(a).clickMenuItem(R.id.menuSplit);
        TestAudio.await(() -> !outputs.isEmpty());

        assertEquals(3, outputs.size());
        // The result page lists them.
        assertEquals(ResultActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        double[] expected = {3, 3, 4};
        for (int i = 0; i < 3; i++) {
            File f = new File(outputs.get(i));
            assertEquals(myAudio, f.getParentFile());
            // Each output may differ from its expected length by 0.05 seconds at most.
            assertEquals(expected[i], TestAudio.duration(f), 0.05);
        }
    }

    @Test
    public void revertUndoesTheLastCutAfterConfirming() {
        cutAt(3000);
        // One cut leaves two segments.
        assertEquals(2, a.mixView.getMixEditData().size());
        assertTrue(a.revertMenuItem.isEnabled());

        Shadows.shadowOf(a).clickMenuItem(R.id.menuRevert);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        assertEquals(1, a.mixView.getMixEditData().size());
        // After the confirm the song is a single segment again, ending at the full 10,000 ms.
        assertEquals(10000, a.mixView.getMixEditData().get(0).endMs);
    }
}
