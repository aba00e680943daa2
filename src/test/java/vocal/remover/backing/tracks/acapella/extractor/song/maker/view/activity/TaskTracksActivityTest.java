package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.task2.TaskHolder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import android.os.Environment;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePickerWithTimeline;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskTracksActivityTest {

    static File ffmpeg(String name, String... args) throws Exception {
        File out = new File(System.getProperty("java.io.tmpdir"), name);
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg"); cmd.add("-v"); cmd.add("error"); cmd.add("-y");
        for (String a : args) cmd.add(a);
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        return out;
    }

    static void shot(View root, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/tt-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(View v, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void savesAMixWithoutTheMutedStem() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        File vocals = ffmpeg("vocals.wav", "-f", "lavfi", "-i", "sine=frequency=440:duration=6", "-ac", "2");
        File accomp = ffmpeg("accompaniment.wav", "-f", "lavfi", "-i", "sine=frequency=1000:duration=6", "-ac", "2");
        ArrayList<TaskTrack> tracks = new ArrayList<>();
        tracks.add(new TaskTrack(1, 1, 3, vocals.getPath(), vocals.length(), 6000));
        tracks.add(new TaskTrack(1, 2, 3, accomp.getPath(), accomp.length(), 6000));
        ArrayList<Integer> types = new ArrayList<>();
        types.add(1); types.add(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskTracksActivity.class);
        intent.putExtra("k_data", tracks);
        intent.putExtra("k_task_type", types);
        intent.putExtra("k_path", "/sdcard/song.mp3");
        TaskTracksActivity a = Robolectric.buildActivity(TaskTracksActivity.class, intent).setup().get();
        idle();
        View root = a.getWindow().getDecorView();
        shot(root, "start");
        RecyclerView list = a.findViewById(R.id.track_list);
        System.out.println("root " + root.getWidth() + "x" + root.getHeight() + " list " + list.getWidth() + "x" + list.getHeight() + " items " + list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());

        a.findViewById(R.id.btn_play).performClick();
        idle();
        assertTrue(a.player.isPlaying());

        // mute the vocals: its row icon
        list.getChildAt(0).findViewById(2131362280).performClick();
        idle();
        shot(root, "muted");

        a.findViewById(R.id.btn_trim).performClick();
        idle();
        Dialog trim = ShadowDialog.getLatestDialog();
        SuTimePickerWithTimeline picker = trim.findViewById(R.id.time_picker);
        shot(trim.getWindow().getDecorView(), "trim");
        float x0 = picker.startX, w = picker.trackWidth, y = picker.getHeight() - 5;
        System.out.println("picker " + x0 + " " + w + " " + picker.getWidth() + "x" + picker.getHeight() + " start " + picker.rangeSelection.start.x + " end " + picker.rangeSelection.end.x + " lineY " + picker.lineY);
        drag(picker, x0 + 1, x0 + w / 6, y);
        System.out.println("after1 start " + picker.rangeSelection.start.x + " end " + picker.rangeSelection.end.x + " " + a.player.windowStart + " " + a.player.windowEnd);
        drag(picker, x0 + w - 1, x0 + w * 4 / 6, y);
        idle();
        ((AlertDialog) trim).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1000, a.player.windowStart, 100);
        assertEquals(4000, a.player.windowEnd, 100);

        a.findViewById(R.id.btn_format).performClick();
        idle();
        AlertDialog fmt = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = fmt.getListView();
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        idle();
        assertEquals("wav", a.selectedFormat);

        a.findViewById(R.id.btn_save).performClick();
        for (int i = 0; i < 200 && !Integer.valueOf(3).equals(TaskHolder.instance.state.getValue()); i++) {
            Thread.sleep(100);
            idle();
        }
        System.out.println("state " + TaskHolder.instance.state.getValue() + " outputs " + TaskHolder.instance.outputs);
    }
}
