/*
 * Robolectric tests for the stem screen of a finished task. The first test writes two six-second
 * WAV tones as vocal and accompaniment stems and passes them in through the intent extras a task
 * row uses. It then drives play, mute, trim, format and save through real views and dialogs, and
 * checks the file that the task holder reports. The looper is idled after each step, so posted
 * work runs before the next assertion. The second test checks the trim picker widget on its own,
 * turning times into pixels over a laid-out width.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.media2.AppInfo;
import app.media3.TestAudio;
import app.task2.TaskHolder;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;

/** A finished task's stems: play them, mute one, cut a range, pick a format and save a new mix. */
@RunWith(RobolectricTestRunner.class)
public class TaskTracksActivityTest {

    /**
     * Robolectric's paused main looper holds posted clicks, adapter binds and dialog setup until
     * this runs them.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drag on a view, from one x to another at height y. */
    private static void drag(View v, float fromX, float toX, float y) {
        // All events share one down time and step 10 ms apart: a down, a move to the midpoint, a
        // move to the end and an up there, then an idle so the drag's effects settle.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    @Test
    public void savesTheChosenRangeWithoutTheMutedStemInTheChosenFormat() throws Exception {
        // Registers a StatFs report for the data directory with 1<<20 = 1,048,576 blocks in total
        // and 1<<19 = 524,288 free and available, so code that reads free space there gets nonzero
        // numbers.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Every MediaPlayer source reports a 6000 ms duration and no preparation delay, matching
        // the six-second tones.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // A task's stems as the split job leaves them: vocals a 440 Hz tone, accompaniment 1 kHz.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File vocals = TestAudio.tone(dir, "vocals2_song.wav", 440, 6);
        File accompaniment = TestAudio.tone(dir, "accompaniment2_song.wav", 1000, 6);
        ArrayList<TaskTrack> tracks = new ArrayList<>();
        // Each stem carries its path, its byte length and a 6000 ms duration that agrees with the
        // tone file and the shadow player.
        tracks.add(new TaskTrack(1, TaskTrack.TYPE_VOICE, TaskTrack.STATE_COMPLETED, vocals.getPath(), vocals.length(), 6000));
        tracks.add(new TaskTrack(1, TaskTrack.TYPE_ACCOMPANIMENT, TaskTrack.STATE_COMPLETED, accompaniment.getPath(),
                accompaniment.length(), 6000));
        // The type list follows the stems in order, vocals then accompaniment.
        ArrayList<Integer> types = new ArrayList<>();
        for (TaskTrack t : tracks) types.add(t.type);
        // As a finished task's row opens it (TaskListClickListener).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskTracksActivity.class)
                .putExtra("k_data", tracks).putExtra("k_task_type", types).putExtra("k_path", "/sdcard/Music/song.mp3")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start, postCreate, resume and visible, so the list is laid out
        // before its rows are counted.
        TaskTracksActivity a = Robolectric.buildActivity(TaskTracksActivity.class, intent).setup().get();
        idle();
        RecyclerView list = a.findViewById(R.id.track_list);
        assertEquals(2, list.getChildCount());

        a.findViewById(R.id.btn_play).performClick();
        idle();
        assertTrue(a.player.isPlaying());

        // Mute the vocals with the icon of their row.
        list.getChildAt(0).findViewById(R.id.img_thumb).performClick();
        idle();
        // A disabled level slider in the vocals row is the visible sign that the vocals are muted.
        assertFalse(list.getChildAt(0).findViewById(R.id.slider_value).isEnabled());

        // Cut 1 s .. 4 s by dragging the two handles.
        a.findViewById(R.id.btn_trim).performClick();
        idle();
        AlertDialog trim = (AlertDialog) ShadowDialog.getLatestDialog();
        SuTimePickerWithTimeline picker = trim.findViewById(R.id.time_picker);
        // The timeline spans trackWidth pixels from startX and stands for 6 s, so w / 6 is 1 s.
        // The start handle moves from x0 + 1 to 1 s, the end handle from x0 + w - 1 to w * 4 / 6 =
        // 4 s, and the drags run 5 px above the picker's bottom edge.
        float x0 = picker.startX, w = picker.trackWidth, y = picker.getHeight() - 5;
        drag(picker, x0 + 1, x0 + w / 6, y);
        drag(picker, x0 + w - 1, x0 + w * 4 / 6, y);
        trim.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();

        a.findViewById(R.id.btn_format).performClick();
        idle();
        ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks position 1 of the format list through the adapter's own view for that position;
        // after this the format label must read wav.
        formats.performItemClick(formats.getAdapter().getView(1, null, formats), 1, 1);
        idle();
        assertEquals("wav", ((android.widget.TextView) a.findViewById(R.id.format_text)).getText().toString());

        a.findViewById(R.id.btn_save).performClick();
        // Save starts HomeActivity straight away, and the mix is made afterwards, so the test
        // polls the task holder.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Outputs are read only once the holder's state has reached 3.
        TestAudio.await(() -> Integer.valueOf(3).equals(TaskHolder.instance.state.getValue()));

        File mix = new File((String) TaskHolder.instance.outputs.get(0));
        assertEquals(AppInfo.getMusicDirectory(), mix.getParentFile());   // My audio's folder
        assertTrue(mix.getName().endsWith(".wav"));
        // The cut from 1 s to 4 s leaves 3.0 s, within 0.15 s.
        assertEquals(3.0, TestAudio.duration(mix), 0.15);
        // Only the accompaniment is left: 1 kHz, at its full level.
        short[] s = TestAudio.samples(mix);
        assertEquals(1000, TestAudio.frequency(s), 20);
        // The mix's RMS over its first 44100 samples (one second at 44.1 kHz) must be within 300
        // of the source accompaniment's, so removing the vocals leaves the accompaniment at its
        // own level.
        assertEquals(TestAudio.rms(TestAudio.samples(accompaniment), 0, 44100), TestAudio.rms(s, 0, 44100), 300);
    }

    /** Opened again on a saved range that starts after its last selection, the picker shows that range. */
    @Test
    public void theTrimPickerTakesARangeLaterThanItsLastSelection() {
        SuTimePickerWithTimeline picker = new SuTimePickerWithTimeline(RuntimeEnvironment.getApplication());
        // A 600 px wide layout from x = 0 gives 0.1 px per millisecond of a 6000 ms total.
        picker.layout(0, 0, 600, 200);
        picker.setData(0, 1000, 6000);
        // The previous selection ends at 1000 ms = 100 px, before the new start of 3000 ms = 300
        // px; the end at 5000 ms should land at 500 px.
        picker.setData(3000, 5000, 6000);
        assertEquals(300, picker.rangeSelection.start.x, 1);
        assertEquals(500, picker.rangeSelection.end.x, 1);
    }
}
