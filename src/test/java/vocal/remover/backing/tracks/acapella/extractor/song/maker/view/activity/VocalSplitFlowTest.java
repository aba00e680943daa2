package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static app.task2.SplitEngineTest.BAND_HZ;
import static app.task2.SplitEngineTest.VOICE_HZ;
import static app.task2.SplitEngineTest.channel;
import static app.task2.SplitEngineTest.level;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvirix.billing.ProfessionalSubActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.launch.IntentFactory;
import app.media.picker.LocalAudioFragment;
import app.media.picker.ResultFragment;
import app.media.picker.TaskListFragment;
import app.media.source.AudioLibrary;
import app.media2.Globals;
import app.media3.FfprobeMetadataRetriever;
import app.media3.DeviceAudioTrack;
import app.media3.TestAudio;
import app.task2.SplitEngineTest;
import app.task2.TaskHolder;
import audio.util.AppUtils;
import chord.view.Chord;
import tasks.TaskResultStore;
import app.ui.listener.VolumeSliderListener;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.MediaItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

/**
 * The vocal split as a user runs it: pick a song, choose the stems, preview (play, pause), save; the
 * result page lists the mix and the stems, and the task shows in Home's tasks, whose chords button
 * shows the song's chords. Several songs become one task each; a pro stem type asks an unpaid user
 * to pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FfprobeMetadataRetriever.class, DeviceAudioTrack.class})
public class VocalSplitFlowTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppUtils.setPrefs(null);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_621_440, 2_621_440, 2_621_440);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Globals.instance.refreshAudioPermission();
        SelectMediaActivityTest.audioRows.clear();
        ShadowContentResolver.registerProviderInternal("media", new SelectMediaActivityTest.MediaStoreProvider());
    }

    /** Runs the main looper with the clock moving until done holds (background work posts back). */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
    }

    private SelectStemTypeActivity stemChoice(Intent intent) {
        SelectStemTypeActivity activity = Robolectric.buildActivity(SelectStemTypeActivity.class, intent).setup().get();
        layOut(activity.stemList);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) return (T) child;
            }
        }
        return null;
    }

    @Test
    public void aSongGoesThroughStemsPreviewAndSaveToTheResultPageAndTheTasks() throws Exception {
        File song = SplitEngineTest.duet(new File(app.getExternalFilesDir(null), "Music/duet.mp3"), 4);
        SelectMediaActivityTest.audioRows.add(new Object[]{5L, song.getPath(), 4000});
        AudioLibrary.INSTANCE.load();
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, IntentFactory.create(app, 1)).setup().get();
        await(() -> fragment(picker, LocalAudioFragment.class).adapter.getItemCount() == 1);
        RecyclerView rows = fragment(picker, LocalAudioFragment.class).recyclerView;
        layOut(rows);
        rows.getChildAt(0).performClick();
        picker.confirmButton.performClick();

        // Stems: vocals and accompaniment (2 stems, stem type 3).
        SelectStemTypeActivity stems = stemChoice(Shadows.shadowOf(picker).getNextStartedActivity());
        stems.stemList.getChildAt(1).performClick();
        assertEquals(1, AppUtils.getIntPref("k_last_stem_index", 0));
        stems.saveButton.performClick();
        Intent previewIntent = Shadows.shadowOf(stems).getNextStartedActivity();
        assertEquals(3, previewIntent.getIntExtra("k_task_type", 0));

        // The preview converts the song to a WAV, loads the player with its two stems, then offers save.
        SpleeterPreviewActivity preview = Robolectric.buildActivity(SpleeterPreviewActivity.class, previewIntent).setup().get();
        await(() -> preview.saveButton.getVisibility() == View.VISIBLE);
        assertEquals(2, preview.trackAdapter.getItemCount());
        // Play sends the stems to the AudioTrack; pause stops them.
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> heard.write(bytes, 0, bytes.length));
        preview.playButton.performClick();
        await(() -> heard.size() > 0);
        assertTrue(preview.player.isPlaying());
        preview.playButton.performClick();
        await(() -> !preview.player.isPlaying());
        int played = heard.size();
        Thread.sleep(1500);
        assertEquals(played, heard.size());
        // The vocals are switched off: the saved mix is the backing track.
        layOut(preview.trackList);
        preview.trackList.getChildAt(0).findViewById(R.id.img_thumb).performClick();
        assertEquals(1, preview.viewModel.queue.size());
        preview.saveButton.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.saveDirectExportRadio).performClick();
        sheet.findViewById(R.id.tvExport).performClick();
        // The first export explains that battery savers may stop it; "cancel" exports at once.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                Shadows.shadowOf(preview).getNextStartedActivity()).setup().get();
        await(() -> Integer.valueOf(3).equals(TaskHolder.instance.state.getValue()) && fragment(result, ResultFragment.class) != null);
        ResultFragment page = fragment(result, ResultFragment.class);
        await(() -> page.mediaAdapter.getItemCount() == 1 && page.secondaryList.getAdapter().getItemCount() == 2);

        // The saved mix holds the backing only; the stems each hold one part.
        File mixed = new File(((MediaItem) page.mediaAdapter.getCurrentList().get(0)).getPath());
        assertEquals("duet_1.mp3", mixed.getName());
        double[] left = channel(mixed, 0);
        assertTrue(level(left, VOICE_HZ) < 0.02);
        assertEquals(0.15, level(left, BAND_HZ), 0.03);
        List<?> tracks = ((androidx.recyclerview.widget.ListAdapter<?, ?>) page.secondaryList.getAdapter()).getCurrentList();
        double[] vocals = channel(new File(((TaskTrack) tracks.get(0)).getPath()), 0);
        double[] backing = channel(new File(((TaskTrack) tracks.get(1)).getPath()), 0);
        assertEquals(0.3, level(vocals, VOICE_HZ), 0.03);
        assertTrue(level(vocals, BAND_HZ) < 0.02);
        assertEquals(0.15, level(backing, BAND_HZ), 0.03);
        assertTrue(level(backing, VOICE_HZ) < 0.02);

        // Home's tasks list the split song.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> fragment(home, app.media.picker.HomeFragment.class) != null);
        fragment(home, app.media.picker.HomeFragment.class).tabLayout.getTabAt(1).select();
        await(() -> fragment(home, TaskListFragment.class) != null && fragment(home, TaskListFragment.class).adapter != null
                && fragment(home, TaskListFragment.class).adapter.getItemCount() == 1);

        // Its chords button shows the accompaniment's chords: C, then G from 2 s.
        TestAudio.extractable(new File(((TaskTrack) tracks.get(1)).getPath()));
        RecyclerView taskRows = fragment(home, TaskListFragment.class).recyclerView;
        layOut(taskRows);
        taskRows.getChildAt(0).findViewById(R.id.skip_previous_music).performClick();
        ChordPlayActivity chords = Robolectric.buildActivity(ChordPlayActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> !chords.getChordSegments().isEmpty());
        List<Chord> found = chords.getChordSegments();
        assertEquals("C", found.get(0).tone);
        assertEquals("G", found.get(1).tone);
        assertEquals(2000, found.get(1).startTime, 150);
    }

    @Test
    public void atDoubleSpeedTheLoopPickerSeeksToThePointItShows() throws Exception {
        SourceItem item = new SourceItem();
        item.setPath(SplitEngineTest.duet(new File(app.getExternalFilesDir(null), "loop.mp3"), 4).getPath());
        item.setDuration(4000);
        SpleeterPreviewActivity preview = Robolectric.buildActivity(SpleeterPreviewActivity.class,
                new Intent(app, SpleeterPreviewActivity.class).putExtra("k_data", item).putExtra("k_task_type", 3)).setup().get();
        await(() -> preview.saveButton.getVisibility() == View.VISIBLE);
        preview.findViewById(R.id.volumeIcon).performClick();
        preview.volumeSlider.setValue(2.0f);
        new VolumeSliderListener(preview).onStopTrackingTouch(preview.volumeSlider);
        // The loop dialog shows the song at double speed: a loop over 2 s..3.6 s of the song is 1 s..1.8 s.
        preview.findViewById(R.id.timeIcon).performClick();
        preview.timePicker.pickerListener.onRangeChanged(1.0f, 1.8f, true, true);
        // The play line is let go at 1.2 s, which is 2.4 s into the song.
        preview.timePicker.seekListener.onSeek(1200, false);
        assertEquals(2400, preview.player.player.getCurrentPosition(), 300);
    }

    @Test
    public void twoSongsGiveTwoTasks() throws Exception {
        ArrayList<SourceItem> items = new ArrayList<>();
        for (String name : new String[]{"first.mp3", "second.wav"}) {
            SourceItem item = new SourceItem();
            item.setPath(SplitEngineTest.duet(new File(app.getExternalFilesDir(null), name), 2).getPath());
            item.setDuration(2000);
            items.add(item);
        }
        SelectStemTypeActivity stems = stemChoice(new Intent(app, SelectStemTypeActivity.class).putParcelableArrayListExtra("k_data", items));
        stems.stemList.getChildAt(1).performClick();
        stems.saveButton.performClick();
        // The batch runs in the background while the task list shows.
        Intent next = Shadows.shadowOf(stems).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("k_child_index", -1));
        await(() -> Integer.valueOf(3).equals(TaskHolder.instance.state.getValue()));
        assertEquals(2, TaskHolder.instance.outputs.size());
        for (SourceItem item : items) {
            // The stored task's stems, read as the export does (off the main thread).
            List<File> files = java.util.concurrent.Executors.newSingleThreadExecutor()
                    .submit(() -> TaskResultStore.repository.loadTracks(3, item.getPath())).get();
            assertNotNull(item.getPath(), files);
            assertEquals(0.3, level(channel(files.get(0), 0), VOICE_HZ), 0.03);
            assertEquals(0.15, level(channel(files.get(1), 0), BAND_HZ), 0.03);
        }
    }

    @Test
    public void theStemChoiceAsksAnUnpaidUserToPayForProTypesAndTakesASharedSong() throws Exception {
        SourceItem item = new SourceItem();
        item.setPath(SplitEngineTest.duet(new File(app.getExternalFilesDir(null), "solo.mp3"), 1).getPath());
        item.setDuration(1000);
        ArrayList<SourceItem> items = new ArrayList<>(List.of(item));
        SelectStemTypeActivity stems = stemChoice(new Intent(app, SelectStemTypeActivity.class).putParcelableArrayListExtra("k_data", items));
        stems.stemList.getChildAt(2).performClick();
        Intent paywall = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ProfessionalSubActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("stem_type", paywall.getStringExtra("from"));
        // The choice stays on the free type.
        stems.saveButton.performClick();
        assertEquals(2, Shadows.shadowOf(stems).getNextStartedActivity().getIntExtra("k_task_type", 0));

        // Once paid, the four stems can be chosen, and stay chosen next time.
        audio.util.AppSdkCore.saveState(System.currentTimeMillis(), true);
        stems.stemList.getChildAt(2).performClick();
        stems.saveButton.performClick();
        assertEquals(4, Shadows.shadowOf(stems).getNextStartedActivity().getIntExtra("k_task_type", 0));
        assertEquals(2, stemChoice(new Intent(app, SelectStemTypeActivity.class).putParcelableArrayListExtra("k_data", items)).stemAdapter.selectedPosition);

        // A song shared from another app opens the stem choice (after the consent check) and goes on to the preview.
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(item.getPath())));
        assertEquals(SelectStemTypeActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
        SelectStemTypeActivity shared = stemChoice(share.setClass(app, SelectStemTypeActivity.class));
        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(shared).getNextStartedActivity().getComponent().getClassName());
        shared.saveButton.performClick();
        Intent preview = Shadows.shadowOf(shared).getNextStartedActivity();
        assertEquals(item.getPath(), ((SourceItem) preview.getParcelableExtra("k_data")).getPath());
    }
}
