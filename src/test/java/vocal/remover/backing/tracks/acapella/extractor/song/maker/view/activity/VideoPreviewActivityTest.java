/*
 * A Robolectric test for the video preview, reached the way the app opens an item, through
 * ActivityHelper.openItem on a SourceItem. clip() renders a 2 s video with ffmpeg and registers
 * its duration with the metadata shadow. find() searches a view tree for the rename field. The
 * single test plays the clip, then shares, renames, opens the detail and deletes, and every action
 * after the rename must act on the renamed file.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;


import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/** Previewing a video file: it plays, and its menu shares, renames and deletes the file. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    /**
     * A 160x120 test pattern at 10 fps with a 440 Hz sine, cut to 2 s by -t and -shortest.
     */
    static File clip(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=f=440", "-t", "2", "-pix_fmt", "yuv420p", "-shortest", f.getPath())
                .redirectErrorStream(true).start();
        // Stderr is merged into stdout and read to the end before waitFor, so the process cannot
        // stall on a full pipe; the log then serves as the failure message.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        // Robolectric's retriever does not read real files, so the 2000 ms duration is registered
        // for this path.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        return f;
    }

    /**
     * Depth-first and pre-order: returns the first view of the type, or null when the tree has
     * none.
     */
    static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static VideoPreviewActivity open(Application app, File file) {
        SourceItem item = new SourceItem();
        item.setPath(file.getPath());
        // openItem starts the activity from the application context; the shadow records the
        // intent, and the test builds the preview from it.
        ActivityHelper.openItem(app, item);   // a video file opens in the video preview
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), open.getComponent().getClassName());
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, open).setup().get();
        idle();
        return preview;
    }

    @Test
    public void playsAVideoAndItsMenuSharesRenamesAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "clips");
        assertTrue(dir.mkdirs());
        // The file provider keeps its folders for the process; each test has folders of its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        File file = clip(dir, "holiday.mp4");
        VideoPreviewActivity preview = open(app, file);
        // The window title keeps the extension; after the rename the toolbar shows the bare name.
        assertEquals("holiday.mp4", preview.getTitle().toString());
        assertEquals(file.getPath(), preview.videoView.getUrl());
        assertEquals(2000, preview.videoView.getDuration());
        // Polls up to 50 times, 50 ms apart (2.5 s in all), for playback to start.
        for (int i = 0; i < 50 && !preview.videoView.player.isPlaying(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(preview.videoView.player.isPlaying());

        Shadows.shadowOf(preview).clickMenuItem(R.id.menu_share);
        // Share starts a chooser, and the actual send intent is carried inside it as EXTRA_INTENT.
        Intent send = Shadows.shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's file provider, whose authority is the package name plus
        // ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("holiday.mp4", uri.getLastPathSegment());

        Shadows.shadowOf(preview).clickMenuItem(R.id.menu_rename);
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(rename.getWindow().getDecorView(), EditText.class);
        // The field is prefilled with the name without its extension; confirming "summer" keeps
        // the .mp4 extension and the same folder.
        assertEquals("holiday", input.getText().toString());
        input.setText("summer");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        File renamed = new File(dir, "summer.mp4");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        assertEquals("summer", ((androidx.appcompat.widget.Toolbar) preview.findViewById(R.id.toolbar)).getTitle().toString());

        // Detail and Delete act on the renamed file.
        Shadows.shadowOf(preview).clickMenuItem(R.id.menu_detail);
        // The detail screen receives the renamed file's path.
        assertEquals(renamed.getPath(), Shadows.shadowOf(preview).getNextStartedActivity().getStringExtra("path"));
        Shadows.shadowOf(preview).clickMenuItem(R.id.menu_delete);
        android.app.AlertDialog delete = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the delete removes the file and closes the preview.
        assertFalse(renamed.exists());
        assertTrue(preview.isFinishing());
    }
}
