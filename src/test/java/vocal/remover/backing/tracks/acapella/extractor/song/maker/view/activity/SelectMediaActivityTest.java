/*
 * Drives SelectMediaActivity, the media picker, against real files that ffmpeg makes on the fly. A
 * fake "media" content provider serves MediaStore rows from two static lists, and the StatFs and
 * permission shadows set the free space and grants. setUp resets the process-wide state before
 * each test; open reloads the libraries and builds the picker from an intent. tab, tapRow and
 * awaitRows then work the UI, polling the main looper because scans and folder listings finish on
 * worker threads. Each test ends by checking the next started activity, the picker's result or a
 * dialog.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvirix.billing.ProfessionalSubActivity;

import java.io.File;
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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowStatFs;

import app.launch.IntentFactory;
import app.media.picker.AudioListFragment;
import app.media.picker.DirectoryPickerFragment;
import app.media.picker.LocalAudioFragment;
import app.media.picker.LocalVideoFragment;
import app.media.picker.MediaListFragment;
import app.media.picker.TaskTrackListFragment;
import app.media.picker.ToolsFragment;
import app.media.source.AudioLibrary;
import app.media2.AppConstants;
import app.media2.AppInfo;
import app.media3.FfprobeMetadataRetriever;
import app.media.source.VideoLibrary;
import app.media2.Globals;
import audio.util.AppUtils;
import picker.PickerIntents;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.batch.BatchActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/**
 * Picking media: the tool tiles open the picker with their tabs, device audio and video from the
 * MediaStore and files in a folder are listed, and the chosen file reaches the tool's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FfprobeMetadataRetriever.class)
public class SelectMediaActivityTest {
    /** MediaStore rows: {_id, _data, duration}; the uri says audio or video. */
    static final List<Object[]> audioRows = new ArrayList<>();
    /**
     * These lists are static because the provider instance reads them directly; setUp clears both
     * so rows from one test never reach another.
     */
    static final List<Object[]> videoRows = new ArrayList<>();

    /**
     * Registered under the "media" authority in setUp. query ignores the projection, selection and
     * order and returns every row of the chosen list, so a test sees exactly the rows it added.
     * The write methods change nothing.
     */
    public static final class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "duration"});
            // Any uri whose path lacks "/video/" is served the audio rows.
            for (Object[] row : uri.getPath().contains("/video/") ? videoRows : audioRows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;

    /** A file made by Debian's ffmpeg from a lavfi source (a tone, or a tone over a test picture). */
    static File ffmpeg(File out, String... input) throws Exception {
        // Creates missing parent folders such as Music or Recordings, because ffmpeg does not
        // create them itself.
        out.getParentFile().mkdirs();
        // -y overwrites an existing output, so a rerun does not stop to ask, and -v error limits
        // the log to errors.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(List.of(input));
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Stderr is merged into stdout and read to the end before waitFor, so the process cannot
        // block on a full pipe. The collected log becomes the failure message when the exit code
        // is not 0.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        return out;
    }

    static File tone(File out, int seconds) throws Exception {
        // Makes a 440 Hz sine of the given length, so tone(f, 3) gives a three-second file whose
        // format ffmpeg picks from the file extension.
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app keeps its preferences in a static; this test's application has fresh ones.
        AppUtils.setPrefs(null);
        audioRows.clear();
        videoRows.clear();
        // Binds the fake provider to the "media" authority, so the app's MediaStore queries land
        // in query above.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider());
        // 10 GB free on the data partition.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_621_440, 2_621_440, 2_621_440);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // The app's own audio library is one per process: start it unscanned, as a fresh process would.
        AppConstants.helper.items.clear();
        AppConstants.helper.loaded.set(false);
        // Runs after the grant above, so the app's cached permission state reflects the
        // permissions just given.
        Globals.instance.refreshAudioPermission();
        Globals.instance.refreshVideoPermission();
    }

    static void idle() throws InterruptedException {
        // Three rounds of idling with 10 ms real sleeps give posts from background threads a
        // chance to arrive and run. The method does not wait for any particular condition.
        for (int i = 0; i < 3; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private SelectMediaActivity open(Intent intent) throws Exception {
        // The libraries scan again for this test's files (as the list's refresh does).
        AudioLibrary.INSTANCE.load();
        VideoLibrary.INSTANCE.load();
        SelectMediaActivity activity = Robolectric.buildActivity(SelectMediaActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Selects the tab showing this kind of list, as a tap on its title does. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(SelectMediaActivity activity, Class<T> type) throws Exception {
        // startTabs is read in the same order as tabLayout, so index i in the list selects tab i.
        List<?> tabs = activity.viewModel.startTabs;
        for (int i = 0; i < tabs.size(); i++) {
            Fragment f = ((app.adapters.FragmentTab) tabs.get(i)).fragment;
            if (type.isInstance(f)) {
                // Selecting through the TabLayout goes through the same path as tapping its title.
                // The first fragment of the type is returned.
                activity.tabLayout.getTabAt(i).select();
                idle();
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /** Taps the list row whose item has this path, once it is listed (scans and folder listings
     * run on the app's worker pool and post back). */
    private static void tapRow(RecyclerView list, String path) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, about five seconds, for the path to appear in
        // the adapter's list. It goes on either way; a miss then fails below with every current
        // path in the message.
        for (int wait = 0; wait < 100 && !listed(list, path); wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A RecyclerView creates row views only after it is measured and laid out. The fixed
        // 1080×1600 size gives it rows, and only items laid out inside that area can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Maps each attached row back to its adapter item. An item is read as a SourceItem or
            // else as a Directory, and any other type fails the cast.
            int at = list.getChildAdapterPosition(row);
            Object item = ((androidx.recyclerview.widget.ListAdapter<?, ?>) list.getAdapter()).getCurrentList().get(at);
            String itemPath = item instanceof SourceItem ? ((SourceItem) item).getPath()
                    : ((vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory) item).getPath();
            if (path.equals(itemPath)) {
                row.performClick();
                idle();
                return;
            }
        }
        StringBuilder rows = new StringBuilder();
        for (Object item : ((androidx.recyclerview.widget.ListAdapter<?, ?>) list.getAdapter()).getCurrentList()) rows.append(item instanceof SourceItem ? ((SourceItem) item).getPath() : ((vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory) item).getPath()).append(' ');
        throw new AssertionError("no row for " + path + " in " + list.getChildCount() + ": " + rows);
    }

    private static boolean listed(RecyclerView list, String path) {
        // Checks the same paths as tapRow, but through the adapter's list, so no layout is needed.
        for (Object item : ((androidx.recyclerview.widget.ListAdapter<?, ?>) list.getAdapter()).getCurrentList()) {
            String itemPath = item instanceof SourceItem ? ((SourceItem) item).getPath()
                    : ((vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.Directory) item).getPath();
            if (path.equals(itemPath)) return true;
        }
        return false;
    }

    /** Waits for a list to hold n rows. */
    private static void awaitRows(RecyclerView.Adapter<?> adapter, int n) throws Exception {
        // Waits about five seconds at most, then asserts the exact count, so a list with too many
        // rows fails as well as one that is too short.
        for (int wait = 0; wait < 100 && adapter.getItemCount() != n; wait++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(n, adapter.getItemCount());
    }

    @Test
    public void toolTilesOpenThePickerWithTheirTabs() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ((androidx.viewpager2.widget.ViewPager2) home.findViewById(2131362814)).setCurrentItem(1, false);
        idle();
        ToolsFragment tools = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToolsFragment) tools = (ToolsFragment) f;
        }
        assertNotNull(tools);
        RecyclerView grid = tools.toolsList;
        // The tall 4000-pixel height lets the grid lay out tiles far down the page, and each
        // laid-out tile gets a row view that can be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        List<?> tiles = ((androidx.recyclerview.widget.ListAdapter<?, ?>) grid.getAdapter()).getCurrentList();
        // Row 0 is unused. Row 1 lists the tabs tool 1 should show, in order, and row 2 the tabs
        // for tool 3.
        Class<?>[][] tabsByTool = {
                {},
                {LocalAudioFragment.class, AudioListFragment.class, DirectoryPickerFragment.class, LocalVideoFragment.class, app.listeners.MusicHomeFragment.class},
                {LocalAudioFragment.class, AudioListFragment.class, TaskTrackListFragment.class, DirectoryPickerFragment.class},
        };
        int pickers = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            int id = ((toolkit.ToolItem) tiles.get(grid.getChildAdapterPosition(grid.getChildAt(i)))).id;
            grid.getChildAt(i).performClick();
            // Tiles start screens through the application context, so the application's shadow
            // records the start.
            Intent started = Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull("tool " + id, started);
            String screen = started.getComponent().getClassName();
            // Tools 10 and 11 open some other screen, not the picker, and are not counted.
            if (id == 10 || id == 11) {
                assertTrue(screen, !screen.endsWith("SelectMediaActivity"));
                continue;
            }
            assertEquals(SelectMediaActivity.class.getName(), screen);
            // The picker has to receive the tile's id as k_task_type; the 0 default means the
            // extra was missing.
            assertEquals(id, started.getIntExtra("k_task_type", 0));
            pickers++;
            if (id == 1 || id == 3 || id == 6) {
                SelectMediaActivity picker = open(started);
                List<Class<?>> shown = new ArrayList<>();
                for (Object t : picker.viewModel.startTabs) shown.add(((app.adapters.FragmentTab) t).fragment.getClass());
                Class<?>[] want = id == 1 ? tabsByTool[1] : id == 3 ? tabsByTool[2]
                        : new Class<?>[]{LocalVideoFragment.class, DirectoryPickerFragment.class};
                // List equality compares element by element, so the tabs must also come in the
                // expected order.
                assertEquals(List.of(want), shown);
                assertEquals(want.length, picker.tabLayout.getTabCount());
            }
        }
        // Split vocals, remove vocals, cut, video to audio, volume, split a song, voice, convert.
        assertEquals(8, pickers);
    }

    @Test
    public void deviceAudioChosenAndConfirmedOpensTheStemChoice() throws Exception {
        File song = tone(new File(app.getExternalFilesDir(null), "Music/song.mp3"), 3);
        File other = tone(new File(app.getExternalFilesDir(null), "Music/other.mp3"), 2);
        // Rows are {_id, _data, duration in ms}, so song has id 7 and a 3000 ms duration.
        audioRows.add(new Object[]{7L, song.getPath(), 3000});
        audioRows.add(new Object[]{8L, other.getPath(), 2000});
        // These files go into the app's music directory and get no MediaStore row; the test
        // expects them under the AudioListFragment tab.
        File mine = tone(new File(AppInfo.getMusicDirectory(), "mine.mp3"), 1);
        File ours = tone(new File(AppInfo.getMusicDirectory(), "ours.mp3"), 1);
        SelectMediaActivity picker = open(IntentFactory.create(app, 1));
        LocalAudioFragment local = tab(picker, LocalAudioFragment.class);
        // Exactly two rows are expected, the two audio rows; the app's own files must not appear
        // in this tab.
        awaitRows(local.adapter, 2);

        // Several may be checked; a second tap unchecks.
        tapRow(local.recyclerView, song.getPath());
        tapRow(local.recyclerView, other.getPath());
        // Tapping other a second time unchecks it, which leaves only song checked.
        tapRow(local.recyclerView, other.getPath());
        assertTrue(picker.confirmButton.isSelected());
        picker.confirmButton.performClick();

        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectStemTypeActivity.class.getName(), next.getComponent().getClassName());
        // The single item traces back to the row {7L, song, 3000}: its media id is the string "7"
        // and its duration is 3000.
        ArrayList<SourceItem> items = next.getParcelableArrayListExtra("k_data");
        assertEquals(1, items.size());
        assertEquals(song.getPath(), items.get(0).getPath());
        assertEquals("7", items.get(0).getMediaId());
        assertEquals(3000, items.get(0).getDuration());

        // The batch tools take several: the volume tool both songs, the format converter the app's own files.
        picker = open(IntentFactory.create(app, 5));
        local = tab(picker, LocalAudioFragment.class);
        tapRow(local.recyclerView, song.getPath());
        tapRow(local.recyclerView, other.getPath());
        picker.confirmButton.performClick();
        next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(BatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("k_task_type", 0));
        assertEquals(2, next.getParcelableArrayListExtra("k_data").size());

        picker = open(IntentFactory.create(app, 9));
        AudioListFragment saved = tab(picker, AudioListFragment.class);
        tapRow(saved.recyclerView, mine.getPath());
        tapRow(saved.recyclerView, ours.getPath());
        picker.confirmButton.performClick();
        next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(BatchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("k_task_type", 0));
        assertEquals(2, next.getParcelableArrayListExtra("k_data").size());
    }

    @Test
    public void deviceVideoGoesToVideoToAudioAndFolderFilesToTheEditors() throws Exception {
        File clip = ffmpeg(new File(app.getExternalFilesDir(null), "Movies/clip.mp4"),
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2", "-f", "lavfi", "-i",
                "sine=duration=2", "-shortest", "-pix_fmt", "yuv420p");
        videoRows.add(new Object[]{9L, clip.getPath(), 2000});
        SelectMediaActivity picker = open(IntentFactory.create(app, 6));
        LocalVideoFragment videos = tab(picker, LocalVideoFragment.class);
        awaitRows(videos.adapter, 1);
        // For tool 6 the tap alone hands the video on: no confirm click comes before the check.
        tapRow(videos.recyclerView, clip.getPath());
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoToAudioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getPath(), next.getStringExtra("path"));

        // A file in a folder of the storage: the root entry, then the folder, then the file.
        File root = Environment.getExternalStorageDirectory();
        File song = tone(new File(root, "Recordings/take.m4a"), 2);
        // tools and screens are paired by index: 3 opens trimming, 4 changing the voice and 2
        // splitting.
        int[] tools = {3, 4, 2};
        String[] screens = {TrimAudioActivity.class.getName(), ChangeVoiceActivity.class.getName(), SplitActivity.class.getName()};
        for (int i = 0; i < tools.length; i++) {
            picker = open(IntentFactory.create(app, tools[i]));
            DirectoryPickerFragment folders = tab(picker, DirectoryPickerFragment.class);
            RecyclerView list = folders.getView().findViewById(vocal.remover.backing.tracks.acapella.extractor.song.maker.R.id.list);
            // Three taps walk down the tree: the storage root entry, then the Recordings folder,
            // then the file.
            tapRow(list, root.getAbsolutePath());
            tapRow(list, song.getParent());
            tapRow(list, song.getPath());
            // The picked file is read (its length) on the worker pool before it is handed on.
            next = null;
            // Polls about five seconds at most with 50 ms real sleeps until the picker starts its
            // next screen.
            for (int wait = 0; wait < 100 && next == null; wait++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                next = Shadows.shadowOf(picker).getNextStartedActivity();
            }
            assertNotNull("tool " + tools[i], next);
            assertEquals(screens[i], next.getComponent().getClassName());
            // The split tool receives a SourceItem in k_data, while the other two receive a plain
            // path string.
            SourceItem item = tools[i] == 2 ? next.getParcelableExtra("k_data") : null;
            assertEquals(song.getPath(), tools[i] == 2 ? item.getPath() : next.getStringExtra("path"));
            // The tone lasts two seconds, so trimming must receive a duration of at least 1900 ms.
            if (tools[i] == 3) assertTrue(next.getLongExtra("duration", 0) >= 1900);
        }
    }

    @Test
    public void thePickerForTheEditorReturnsTheChosenFile() throws Exception {
        File song = tone(new File(app.getExternalFilesDir(null), "Music/lane.mp3"), 2);
        audioRows.add(new Object[]{11L, song.getPath(), 2000});
        // A picker opened for a result ends on a single tap, with no confirm: it finishes with
        // RESULT_OK and puts the item under k_data.
        SelectMediaActivity picker = open(PickerIntents.create(app, 8));
        LocalAudioFragment local = tab(picker, LocalAudioFragment.class);
        tapRow(local.recyclerView, song.getPath());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        SourceItem item = Shadows.shadowOf(picker).getResultIntent().getParcelableExtra("k_data");
        assertEquals(song.getPath(), item.getPath());
    }

    @Test
    public void aFreeUserPastTheLimitsLandsOnThePaywall() throws Exception {
        // Both files are one second long on disk, so the paywall below can only come from the
        // row's duration and not from the file itself.
        File longSong = tone(new File(app.getExternalFilesDir(null), "Music/long.mp3"), 1);
        File song = tone(new File(app.getExternalFilesDir(null), "Music/short.mp3"), 1);
        // The MediaStore says six minutes: over the free five.
        audioRows.add(new Object[]{21L, longSong.getPath(), 6 * 60_000});
        // 60,000 ms is one minute, well under the limit.
        audioRows.add(new Object[]{22L, song.getPath(), 60_000});
        SelectMediaActivity picker = open(IntentFactory.create(app, 1));
        LocalAudioFragment local = tab(picker, LocalAudioFragment.class);
        tapRow(local.recyclerView, longSong.getPath());
        picker.confirmButton.performClick();
        // The paywall is started through the application context, so the application's shadow
        // records it while the picker's shadow records nothing.
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ProfessionalSubActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Shadows.shadowOf(picker).getNextStartedActivity());

        // A short file passes until today's free split is used up.
        tapRow(local.recyclerView, longSong.getPath());
        tapRow(local.recyclerView, song.getPath());
        picker.confirmButton.performClick();
        assertEquals(SelectStemTypeActivity.class.getName(), Shadows.shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // These three writes record one free split used today, by count and by wall-clock and
        // elapsed-realtime stamps. After them, the same confirm leads to the paywall.
        AppUtils.saveInt(1, "k_day_fr_count");
        AppUtils.saveLong("k_last_sp_t", System.currentTimeMillis());
        AppUtils.saveLong("k_last_sp_ert", android.os.SystemClock.elapsedRealtime());
        picker.confirmButton.performClick();
        next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ProfessionalSubActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Shadows.shadowOf(picker).getNextStartedActivity());

        // Under 100 MB free nothing starts: a dialog says so.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        picker.confirmButton.performClick();
        assertNull(Shadows.shadowOf(picker).getNextStartedActivity());
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // Neither shadow records a start; only the dialog shows the outcome.
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
