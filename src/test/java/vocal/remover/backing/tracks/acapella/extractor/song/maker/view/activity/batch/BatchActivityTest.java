package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import app.media3.TestAudio;
import app.task2.TaskHolder;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ResultActivity;

/** The batch tools: the chosen files are converted to the chosen format (tool 9) or set to a level (tool 5). */
@RunWith(RobolectricTestRunner.class)
public class BatchActivityTest {
    @Test
    public void convertsEachChosenFileAndSetsTheirVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_621_440, 2_621_440, 2_621_440);
        ArrayList<SourceItem> items = new ArrayList<>();
        for (String name : new String[]{"one.mp3", "two.m4a"}) {
            SourceItem item = new SourceItem();
            item.setPath(TestAudio.tone(app.getCacheDir(), name, 440, 2).getPath());
            items.add(item);
        }
        BatchActivity batch = Robolectric.buildActivity(BatchActivity.class,
                new Intent(app, BatchActivity.class).putParcelableArrayListExtra("k_data", items)).setup().get();
        batch.convertView.formatGroup.check(java.util.Arrays.asList(ConvertActionView.FORMATS).indexOf("wav"));
        batch.convertView.confirmButton.performClick();

        assertTrue(batch.isFinishing());
        assertEquals(ResultActivity.class.getName(), Shadows.shadowOf(batch).getNextStartedActivity().getComponent().getClassName());
        await();
        List<?> outputs = TaskHolder.instance.outputs;
        assertEquals(2, outputs.size());
        assertTrue(outputs.get(0).toString(), new File(outputs.get(0).toString()).getName().matches("one(_\\d+)?\\.wav"));
        assertTrue(outputs.get(1).toString(), new File(outputs.get(1).toString()).getName().matches("two(_\\d+)?\\.wav"));
        for (Object out : outputs) {
            assertEquals(2.0, TestAudio.duration(new File(out.toString())), 0.05);
        }

        // Half the volume: the same tone at half the level, in the same format.
        BatchActivity volume = Robolectric.buildActivity(BatchActivity.class, new Intent(app, BatchActivity.class)
                .putParcelableArrayListExtra("k_data", new ArrayList<>(items.subList(0, 1))).putExtra("k_task_type", 5)).setup().get();
        volume.volumeView.slider.setValue(0.5f);
        volume.volumeView.confirmButton.performClick();
        await();
        File quieter = new File(TaskHolder.instance.outputs.get(0).toString());
        assertTrue(quieter.getName(), quieter.getName().matches("one(_\\d+)?\\.mp3"));
        short[] before = TestAudio.samples(new File(items.get(0).getPath())), after = TestAudio.samples(quieter);
        assertEquals(0.5, TestAudio.rms(after, 4410, 44100) / TestAudio.rms(before, 4410, 44100), 0.05);
    }

    private static void await() throws Exception {
        TestAudio.await(() -> Integer.valueOf(3).equals(TaskHolder.instance.state.getValue()));
    }
}
