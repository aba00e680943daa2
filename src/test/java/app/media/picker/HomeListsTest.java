/*
 * Robolectric tests that build HomeActivity, fill its lists with real audio files, and drive the
 * rows' taps, popup menus and dialogs the way a user would. The static helper tone() makes short
 * clips with ffmpeg, either in the music folder or in the files/split folder, and stored tasks go
 * through TaskResultStore.repository. Robolectric does no layout on its own, so the tests measure
 * the window by hand with layout() and poll with waitFor(), which idles the main looper until
 * background results have posted back. Each started screen is then read from the shadow
 * application's queue of started intents. Process-wide state is shared across tests: Globals,
 * AppConstants.helper, the FileProvider cache, TaskHolder and the remote config. That state is
 * reset in the @Before method or restored in finally blocks.
 */
package app.media.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import app.media2.AppConstants;
import app.task2.TaskHolder;
import app.media2.AppInfo;
import app.media2.Globals;
import app.dispatch2.SplitterTaskManager;
import app.firebase.RemoteConfigHolder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import tasks.TaskResultStore;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SplitterTask;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskWithTracks;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.ChordPlayActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.KaraokeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TaskTracksActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.WebActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.AudioPreviewActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;

/**
 * Home tab job: "My audio" lists the app's output folder and "My tasks" the splits stored in the
 * task database; their rows open their screens with the extras those read, and rename, delete and
 * share what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {
    private Application app;

    /** A 2 s tone made by ffmpeg; the media shadows are told its length, as a device would read it. */
    static File tone(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // Needs an ffmpeg binary on the PATH. The -y flag overwrites a file left by an earlier
        // run, and -v error keeps the log to errors only. The lavfi sine source gives a 440 Hz
        // tone lasting 2 s, and the container is chosen from the file's extension (.mp3 or .wav).
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=f=440:d=2", f.getPath())
                .redirectErrorStream(true).start();
        // The merged output is read before waitFor, so a full pipe cannot stall the process. On a
        // nonzero exit code, the log becomes the assertion message.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        // The shadow retriever does not read the file itself, so the 2000 ms duration is
        // registered to match the d=2 of the generated tone.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return f;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 200 rounds with a 50 ms sleep each, so about 10 s before giving up. Each round
        // runs whatever background threads have posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the loop runs posts that arrived during the last sleep, then the
        // check fails with "timed out" if the condition still does not hold.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A RecyclerView creates and binds child rows only after a measure and layout pass. Tests call
     * this before counting children, always at an exact 1080 x 1920 size.
     */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads only the attached child rows, in the order they sit on screen, not every adapter item.
     * Each row must have a txt_title view.
     */
    static ArrayList<String> titles(RecyclerView list) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        return out;
    }

    /** Picks the item with this title in the popup menu on screen. */
    static void choose(String title) {
        // Uses the most recent popup window the shadow application recorded, so the menu must
        // already have been opened by a click.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup menu", popup);
        ListView items = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item's string form is compared with the title. performItemClick passes
            // no view, with i as both position and id. The idle then runs whatever the menu
            // handler posted.
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that can match the root itself. It returns the first view of the type in
     * child order, or null when none is found.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void confirmLatestDialog() {
        // Assumes the latest dialog is an androidx AlertDialog that is still showing. Clicking its
        // positive button and then idling lets the confirm action's posted work finish.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's permission check, delivered at once: a posted state that an earlier test left
     * undelivered would hold back every later post of the same LiveData.
     */
    public static void checkAudioAccess() {
        // refreshAudioPermission re-reads the current grant into audioGranted. The next line
        // pushes that value synchronously with setValue, which casts audioLiveData to
        // MutableLiveData.
        Globals.instance.refreshAudioPermission();
        ((androidx.lifecycle.MutableLiveData<Boolean>) Globals.instance.audioLiveData).setValue(Globals.instance.audioGranted);
    }

    /**
     * The files/split folder under the app's private files dir. It is created when absent, and the
     * assertion fails only if it neither exists nor could be made.
     */
    private File splitDir() {
        File dir = new File(app.getFilesDir(), "split");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        return dir;
    }

    @Before
    public void grantAudioAccess() throws Exception {
        // Fetched fresh for each test, before anything reads app.
        app = RuntimeEnvironment.getApplication();
        // The audio list loads only when this permission is granted. One test denies it and grants
        // it again in its finally block.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // As on a device, the public Music folder lies inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(AppInfo.getMusicDirectory().getParentFile().getParentFile().toPath());
        // The file provider keeps its folders for the process; each test has folders of its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible before it can be read
        // and cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The library is one per process: once a scan begun by an earlier test is over, start it
        // unscanned, as a fresh process would.
        for (int i = 0; i < 300 && AppConstants.helper.scanning.get(); i++) Thread.sleep(10);
        // Clearing the items and resetting the loaded flag makes the library load again when
        // HomeActivity starts.
        AppConstants.helper.items.clear();
        AppConstants.helper.loaded.set(false);
    }

    @Test
    public void myAudioListsTheOutputFolderAndItsRowsOpenRenameAndDelete() throws Exception {
        // My audio lists this folder, so the tones are written straight into it.
        File dir = AppInfo.getMusicDirectory();
        File a = tone(dir, "first take.mp3");
        File b = tone(dir, "second take.mp3");
        // b's modification time is set 5 s after a's, so the two files differ in age. Later steps
        // still find rows by title, not by fixed position.
        assertTrue(b.setLastModified(a.lastModified() + 5000));
        // Called before the activity is built, so the list sees access from its first load.
        checkAudioAccess();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The lambda lays out again on every poll, because rows appear only once the loaded data
        // is bound in a layout pass.
        waitFor(() -> { layout(root); return list.getChildCount() == 2; });
        // The empty-state view must be hidden once rows exist.
        assertEquals(View.GONE, home.findViewById(R.id.noRecords).getVisibility());
        ArrayList<String> shown = titles(list);
        assertTrue(shown.toString(), shown.contains("first take") && shown.contains("second take"));
        // The row's position is used both for the click below and as the expected k_index extra.
        int firstRow = shown.indexOf("first take");

        // A tap opens the preview on this file, at its place in the list.
        list.getChildAt(firstRow).performClick();
        // Read without an idle: the tap starts the preview synchronously.
        Intent preview = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AudioPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(a.getPath(), ((SourceItem) preview.getParcelableExtra("k_data")).getPath());
        assertEquals(firstRow, preview.getIntExtra("k_index", -1));

        // More → Open offers the file to the apps that play it, through the app's provider.
        list.getChildAt(firstRow).findViewById(R.id.more).performClick();
        choose("Open");
        // nextStarted returns a chooser, and the intent it wraps sits in EXTRA_INTENT.
        Intent view = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getType().startsWith("audio/"));
        // The URI authority is the package name plus ".fileprovider", so the file is exposed
        // through the app's own provider.
        assertEquals(app.getPackageName() + ".fileprovider", view.getData().getAuthority());

        // More → Rename: the file takes the typed name, keeps its extension, and the row follows.
        list.getChildAt(firstRow).findViewById(R.id.more).performClick();
        choose("Rename");
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        // The rename dialog is prefilled with the file name minus its extension.
        assertEquals("first take", input.getText().toString());
        input.setText("final mix");
        confirmLatestDialog();
        // The typed name gets .mp3 added back, so the new file is "final mix.mp3".
        File renamed = new File(dir, "final mix.mp3");
        assertTrue(renamed.exists());
        assertFalse(a.exists());
        // A fresh layout rebinds the row, so its title shows the new name.
        layout(root);
        assertEquals("final mix", titles(list).get(firstRow));

        // More → Delete asks first; confirming removes the file and its row.
        list.getChildAt(firstRow).findViewById(R.id.more).performClick();
        choose("Delete");
        confirmLatestDialog();
        // The delete can finish after the dialog closes, so the test polls until one row is left.
        waitFor(() -> { layout(root); return list.getChildCount() == 1; });
        assertFalse(renamed.exists());
        assertEquals("second take", titles(list).get(0));
        assertTrue(b.exists());

        // A file that a task saves there comes to the top of the list.
        File c = tone(dir, "new take.mp3");
        // Starts a task on the shared TaskHolder singleton, then reports c as its output. The list
        // reloads on that report without any other trigger.
        TaskHolder.INSTANCE.start(1, ".mp3", ".mp3");
        TaskHolder.INSTANCE.addOutput(c.getPath());
        waitFor(() -> { layout(root); return list.getChildCount() == 2; });
        // The newly added file must sit at index 0.
        assertEquals("new take", titles(list).get(0));
    }

    @Test
    public void renamingToTheNameOfAnotherFileKeepsBothFiles() throws Exception {
        File dir = AppInfo.getMusicDirectory();
        File a = tone(dir, "first take.mp3");
        File b = tone(dir, "second take.mp3");
        checkAudioAccess();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> { layout(root); return list.getChildCount() == 2; });

        // Rows are found by title, so the order the files were listed in does not matter here.
        list.getChildAt(titles(list).indexOf("first take")).findViewById(R.id.more).performClick();
        choose("Rename");
        // The typed name is the base name of the other existing file.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("second take");
        confirmLatestDialog();
        // Only the existence of both files is checked, not the name the renamed file ends up with.
        assertTrue(a.exists());
        assertTrue(b.exists());
    }

    /** The stored task of this title failed while it was still uploading (saved off the main thread, as the app does). */
    private SplitterTask markFailedWhileUploading(String title) throws Exception {
        // Reads the stored task through the repository's LiveData. The stored(title) call waits
        // until the task appears.
        SplitterTask failed = stored(title).task;
        // Sets both the state and the fail flag to 1 on the task object.
        failed.state = 1;
        failed.failFlag = 1;
        // Casts the DAO to SplitterTaskManager to call saveTask. join() means the write is
        // finished before the method returns, so the activity built afterwards reads the failed
        // state.
        Thread save = new Thread(() -> ((SplitterTaskManager) TaskResultStore.repository.taskDao).saveTask(failed));
        save.start();
        save.join();
        return failed;
    }

    /**
     * Returns the first attached row whose txt_title equals the title, or null. Rows not bound yet
     * are never matched.
     */
    static View rowTitled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.txt_title)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * Idles first so that starts posted by click handlers happen. Each call takes one intent off
     * the queue and fails if the queue is empty.
     */
    private Intent nextStarted() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Opens the Home tab's "My tasks" page and waits for the row of this task title. */
    static View openTasks(HomeActivity home, String title) throws Exception {
        // Laying out first makes the tab views exist before tab 1 is clicked.
        View root = home.getWindow().getDecorView();
        layout(root);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // A one-element array carries the found row out of the lambda, which cannot assign a local
        // variable.
        View[] row = new View[1];
        waitFor(() -> {
            layout(root);
            RecyclerView tasks = tasksList(home);
            return tasks != null && (row[0] = rowTitled(tasks, title)) != null;
        });
        // This is the row view as bound at that moment. Tests call openTasks again after a change,
        // because the list can rebind or recycle rows.
        return row[0];
    }

    static RecyclerView tasksList(HomeActivity home) {
        // The first fragment of the activity's manager holds the tab pages as child fragments. The
        // method looks for a TaskListFragment whose view has been created, and returns null until
        // one has.
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof TaskListFragment && f.getView() != null) return ((TaskListFragment) f).recyclerView;
        }
        return null;
    }

    @Test
    public void tasksListStoredSplitsAndTheirButtonsOpenShareRenameAndDelete() throws Exception {
        // The source and its stems all live in files/split, so the test can check that deleting
        // the task removes them.
        File dir = splitDir();
        File song = tone(dir, "band demo.mp3");
        File vocals = tone(dir, "band demo_vocals.wav");
        File backing = tone(dir, "band demo_accompaniment.wav");
        ArrayList<File> stems = new ArrayList<>();
        stems.add(vocals);
        stems.add(backing);
        // Stored through the app's own repository, as a finished two-stem split.
        TaskResultStore.repository.createTask(song.getPath(), stems, 2000, 3);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View row = openTasks(home, "band demo");
        ViewGroup tracks = row.findViewById(R.id.trackContainer);
        // One child view per stored stem.
        assertEquals(2, tracks.getChildCount());

        // The row opens the stems screen with the tracks, their types and the source.
        row.performClick();
        Intent open = nextStarted();
        assertEquals(TaskTracksActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<TaskTrack> sent = open.getParcelableArrayListExtra("k_data");
        // The stems reach TaskTracksActivity in the order they were stored.
        assertEquals(vocals.getPath(), sent.get(0).getPath());
        assertEquals(backing.getPath(), sent.get(1).getPath());
        assertEquals(java.util.Arrays.asList(1, 2), open.getIntegerArrayListExtra("k_task_type"));
        assertEquals(song.getPath(), open.getStringExtra("k_path"));

        // The button with id stop_play_music opens KaraokeActivity with both tracks and the task
        // title.
        row.findViewById(R.id.stop_play_music).performClick();
        Intent karaoke = nextStarted();
        assertEquals(KaraokeActivity.class.getName(), karaoke.getComponent().getClassName());
        assertEquals(2, karaoke.getParcelableArrayListExtra("k_data").size());
        assertEquals("band demo", karaoke.getStringExtra("k_title"));

        // The button with id skip_previous_music opens ChordPlayActivity. Its extras carry the
        // stored task id, the 2000 duration and the source path.
        row.findViewById(R.id.skip_previous_music).performClick();
        Intent chords = nextStarted();
        assertEquals(ChordPlayActivity.class.getName(), chords.getComponent().getClassName());
        assertEquals(sent.get(0).taskId, chords.getLongExtra("k_chord_task_id", -1));
        assertEquals(2000, chords.getIntExtra("k_chord_duration", 0));
        assertEquals(song.getPath(), chords.getStringExtra("k_path"));

        // Share all: the source and both stems, as content URIs of the app's provider.
        row.findViewById(R.id.skip_next_music).performClick();
        // Share all sends three URIs: the source plus the two stems.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<android.net.Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        assertEquals(app.getPackageName() + ".fileprovider", uris.get(0).getAuthority());
        // The button with id play_pause_music shares two URIs, one fewer than share all.
        row.findViewById(R.id.play_pause_music).performClick();
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, ((ArrayList<?>) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM)).size());

        // A stem's menu renames its file; the stored track follows.
        tracks.getChildAt(0).findViewById(R.id.iv_share_music).performClick();
        choose("Rename");
        EditText stemName = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("band demo_vocals", stemName.getText().toString());
        stemName.setText("lead vocals");
        confirmLatestDialog();
        File lead = new File(dir, "lead vocals.wav");
        assertTrue(lead.exists());
        assertFalse(vocals.exists());
        // Polls the database until the first stored track's path is the renamed file.
        stored("band demo", t -> lead.getPath().equals(t.tracks.get(0).getPath()));

        // Rename changes the stored title and the row.
        row = openTasks(home, "band demo");
        row.findViewById(R.id.iv_edit).performClick();
        EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        assertEquals("band demo", input.getText().toString());
        input.setText("band live");
        confirmLatestDialog();
        // Waits for a row showing the new title before the stored title is checked.
        View renamed = openTasks(home, "band live");
        stored("band live");

        // Delete asks first, then removes the task, its row and its files.
        renamed.findViewById(R.id.iv_delete).performClick();
        confirmLatestDialog();
        // The list is captured once; the wait then lays out again until no row has the title.
        RecyclerView list = tasksList(home);
        waitFor(() -> { layout(home.getWindow().getDecorView()); return rowTitled(list, "band live") == null; });
        // Deleting removes every file of the task: the renamed stem, the other stem and the
        // source.
        assertFalse(lead.exists());
        assertFalse(backing.exists());
        assertFalse(song.exists());
    }

    @Test
    public void aFailedTaskOffersTheHelpPageForItsFailure() throws Exception {
        File dir = splitDir();
        ArrayList<File> stems = new ArrayList<>();
        stems.add(tone(dir, "night drive_accompaniment.wav"));
        // This task has a single stem and 2 as its last argument, unlike the three-stem call
        // above.
        TaskResultStore.repository.createTask(tone(dir, "night drive.mp3").getPath(), stems, 2000, 2);
        // Marked failed before the activity is built, so the first load already shows the failure.
        markFailedWhileUploading("night drive");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View row = openTasks(home, "night drive");
        // The details layout is hidden for this failed task.
        assertEquals(View.GONE, row.findViewById(R.id.detailsLayout).getVisibility());
        row.findViewById(R.id.play_pause_music).performClick();
        Intent help = nextStarted();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        // The path is passed as the assertion message, so a mismatch shows the actual value
        // received.
        assertTrue(help.getStringExtra("k_path"), help.getStringExtra("k_path").endsWith("&q=q5"));
    }

    @Test
    public void addFileOpensThePickerWithAudioAccessAndAsksForItWithout() throws Exception {
        // Here the activity is built before checkAudioAccess, unlike the list tests.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        checkAudioAccess();
        home.findViewById(R.id.btn_add_file).performClick();
        Intent pick = nextStarted();
        assertEquals(SelectMediaActivity.class.getName(), pick.getComponent().getClassName());
        // The picker gets task type 1 and the checkable flag set.
        assertEquals(1, pick.getIntExtra("k_task_type", 0));
        assertTrue(pick.getBooleanExtra("k_checkable", false));

        // Without audio access it explains first, and OK asks for access.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        checkAudioAccess();
        try {
            // Delivers the new access state to the activity before the tap.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.btn_add_file).performClick();
            // Without access, nothing starts; a dialog is shown instead.
            assertTrue(Shadows.shadowOf(app).getNextStartedActivity() == null);
            // Confirming the explanation dialog makes the activity request READ_MEDIA_AUDIO, which
            // the shadow records.
            confirmLatestDialog();
            assertEquals(Manifest.permission.READ_MEDIA_AUDIO,
                    Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        } finally {
            // Access back for the tests that follow.
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
            // Posts the restored state at once, so later tests start with access.
            checkAudioAccess();
        }
    }

    /** The task of this title as the task database holds it, once it matches (a fresh read). */
    static TaskWithTracks stored(String title, java.util.function.Predicate<TaskWithTracks> matches) throws Exception {
        // Each call observes a fresh LiveData, so the result comes from a new database read rather
        // than a cached list.
        androidx.lifecycle.LiveData<Object> fresh = TaskResultStore.repository.observeTasks();
        TaskWithTracks[] found = new TaskWithTracks[1];
        androidx.lifecycle.Observer<Object> watch = list -> {
            for (Object o : (java.util.List<?>) list) {
                TaskWithTracks t = (TaskWithTracks) o;
                // If several tasks match, the last one in the list is kept.
                if (title.equals(t.task.title) && matches.test(t)) found[0] = t;
            }
        };
        // observeForever needs no lifecycle owner. waitFor's looper idles deliver the query result
        // to the observer.
        fresh.observeForever(watch);
        waitFor(() -> found[0] != null);
        // Removing the observer stops later emissions from overwriting found[0].
        fresh.removeObserver(watch);
        return found[0];
    }

    /**
     * Accepts the first emission that holds a task of this title, whatever its tracks.
     */
    static TaskWithTracks stored(String title) throws Exception {
        return stored(title, t -> true);
    }

    @Test
    public void remoteConfigPicksTheListRowWhoseMenuRenamesAndAFailedTaskRetries() throws Exception {
        FirebaseRemoteConfig config = RemoteConfigHolder.config.remoteConfig;
        // The default for home_task_style is set to 1 before the activity reads it. The finally
        // block sets it back to 0 for later tests.
        config.setDefaultsAsync(java.util.Collections.singletonMap("home_task_style", 1));
        try {
            File dir = splitDir();
            File done = tone(dir, "live set.mp3");
            ArrayList<File> stems = new ArrayList<>();
            stems.add(tone(dir, "live set_accompaniment.wav"));
            // A finished task and a second one that is then marked failed, so both row kinds
            // appear under style 1.
            TaskResultStore.repository.createTask(done.getPath(), stems, 2000, 2);
            File broken = tone(dir, "lost upload.mp3");
            ArrayList<File> partial = new ArrayList<>();
            partial.add(tone(dir, "lost upload_accompaniment.wav"));
            TaskResultStore.repository.createTask(broken.getPath(), partial, 2000, 2);
            // The failed task's id is kept, to tell the retried task apart from it later.
            SplitterTask failed = markFailedWhileUploading("lost upload");

            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // The child fragment at index 1 is taken to be the task list, and its adapter's
            // viewMode must be 1.
            View row = openTasks(home, "live set");
            // Style 1 is the compact row: its status icon holds the menu.
            assertEquals(1, ((TaskListFragment) home.getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().getFragments().get(1)).adapter.viewMode);
            // In this style, the menu is opened from the status icon.
            row.findViewById(R.id.statusIcon).performClick();
            choose("Rename");
            EditText input = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
            input.setText("live set 2");
            confirmLatestDialog();
            openTasks(home, "live set 2");
            // The new title must reach the database, not only the row.
            stored("live set 2");

            // A failed upload (flag 1): the row says so, and its icon retries the split here.
            View failedRow = openTasks(home, "lost upload");
            assertEquals(View.VISIBLE, failedRow.findViewById(R.id.statusText).getVisibility());
            assertEquals("Upload failed", ((TextView) failedRow.findViewById(R.id.statusText)).getText().toString());
            // The action button stays hidden on a failed row.
            assertEquals(View.GONE, failedRow.findViewById(R.id.actionButton).getVisibility());
            // With StatFs's 4096-byte blocks, 1 << 19 = 524288 free and available blocks give the
            // data directory nonzero free space for the retry.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);  // 2 GiB free
            failedRow.findViewById(R.id.statusIcon).performClick();
            // The retry has to store a new task under the same title with state 10, with an id
            // other than the failed one's.
            stored("lost upload", t -> t.task.getState() == 10 && t.task.id != failed.id);
        } finally {
            config.setDefaultsAsync(java.util.Collections.singletonMap("home_task_style", 0));
        }
    }
}
