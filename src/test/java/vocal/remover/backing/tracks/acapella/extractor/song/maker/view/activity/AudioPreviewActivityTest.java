package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static app.media.picker.HomeListsTest.layout;
import static app.media.picker.HomeListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.net.Uri;
import android.text.format.Formatter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import helper.ActivityHelper;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import app.media2.AppConstants;
import app.media2.AppInfo;
import app.media.picker.HomeListsTest;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/** Playing a file: the preview opened from "My audio" plays it and walks the list with previous/next. */
@RunWith(RobolectricTestRunner.class)
public class AudioPreviewActivityTest {
    private Application app;

    static File tone(File dir, String name, int ms) throws Exception {
        File f = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=f=440:d=" + ms / 1000.0, f.getPath()).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return f;
    }


    @Before
    public void outputFolderWithThreeFiles() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File dir = AppInfo.getMusicDirectory();
        // As on a device, the public Music folder lies inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // The file provider keeps its folders for the process; each test has folders of its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        long t = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            assertTrue(tone(dir, "take " + i + ".mp3", i * 1000).setLastModified(t - i * 10000));
        }
        // The library is one per process: once a scan begun by an earlier test is over, start it
        // unscanned, as a fresh process would.
        for (int i = 0; i < 300 && AppConstants.helper.scanning.get(); i++) Thread.sleep(10);
        AppConstants.helper.items.clear();
        AppConstants.helper.loaded.set(false);
        HomeListsTest.checkAudioAccess();   // the app's permission check finds access
    }

    /** Opens "My audio", taps the row of this title and starts the screen the tap asks for. */
    private AudioPreviewActivity openFromMyAudio(String title) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor(() -> { layout(home.getWindow().getDecorView()); return list.getChildCount() == 3; });
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class, open).setup().get();
        waitFor(() -> preview.audioPlayView.player != null && preview.audioPlayView.player.isPlaying());
        return preview;
    }

    /** The file the player was last given. */
    private static String playing(AudioPreviewActivity preview) {
        return ((media.player.MediaPlayerControl) preview.audioPlayView.player).dataSource;
    }

    private static MediaPlayer player(AudioPreviewActivity preview) {
        return ((media.player.MediaPlayerControl) preview.audioPlayView.player).player;
    }

    @Test
    public void playsTheTappedFileAndStepsThroughTheListBothWays() throws Exception {
        AudioPreviewActivity preview = openFromMyAudio("take 2");
        assertEquals("take 2", preview.currentTimeView.getText().toString());
        assertEquals("00:02", preview.titleView.getText().toString());
        assertEquals(2000f, preview.progressSlider.getValueTo(), 0f);
        assertTrue(playing(preview).endsWith("take 2.mp3"));

        // The slider and the time follow the playing position.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        waitFor(() -> preview.progressSlider.getValue() >= 1000f);
        assertEquals("00:01", preview.totalTimeView.getText().toString());

        // The play button pauses and resumes the player, and shows which it will do next.
        android.widget.ImageView play = preview.findViewById(R.id.play_button);
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, Shadows.shadowOf(player(preview)).getState());
        assertEquals(R.drawable.ic_play_circle, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(player(preview)).getState());
        assertEquals(R.drawable.ic_pause_circle, Shadows.shadowOf(play.getDrawable()).getCreatedFromResId());

        // Next goes down the list (newest first), and wraps from the last to the first.
        preview.findViewById(R.id.btn_next_item).performClick();
        waitFor(() -> preview.audioPlayView.player.isPlaying()
                && playing(preview).endsWith("take 3.mp3"));
        assertEquals("take 3", preview.currentTimeView.getText().toString());
        assertEquals("00:03", preview.titleView.getText().toString());
        preview.findViewById(R.id.btn_next_item).performClick();
        waitFor(() -> playing(preview).endsWith("take 1.mp3"));
        assertEquals("take 1", preview.currentTimeView.getText().toString());
        preview.findViewById(R.id.btn_prev_item).performClick();
        waitFor(() -> playing(preview).endsWith("take 3.mp3"));
        assertEquals("take 3", preview.currentTimeView.getText().toString());
    }

    @Test
    public void aSingleFileSharesShowsItsInfoAndHandsItToTrim() throws Exception {
        File take = new File(AppInfo.getMusicDirectory(), "take 3.mp3");
        SourceItem item = new SourceItem();
        item.setPath(take.getPath());
        ActivityHelper.openItem(app, item);   // as a result or track row opens its file
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        AudioPreviewActivity preview = Robolectric.buildActivity(AudioPreviewActivity.class, open).setup().get();
        waitFor(() -> preview.audioPlayView.player != null && preview.audioPlayView.player.isPlaying());
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.btn_next_item).getVisibility());

        // Share sends the file as a content URI of the app's provider.
        Shadows.shadowOf(preview).clickMenuItem(R.id.item_share);
        Intent send = Shadows.shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals("take 3.mp3", uri.getLastPathSegment());

        // Info names the file with its length and size.
        Shadows.shadowOf(preview).clickMenuItem(R.id.item_info);
        String info = Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(info, info.contains("take 3.mp3") && info.contains("00:03")
                && info.contains(Formatter.formatFileSize(app, take.length())));

        // More actions → Cut audio opens the trim screen on this file.
        Shadows.shadowOf(preview).clickMenuItem(R.id.item_actions);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        sheet.findViewsWithText(found, "Cut audio", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent trim = Shadows.shadowOf(preview).getNextStartedActivity();
        assertEquals(TrimAudioActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(take.getPath(), trim.getStringExtra("path"));
        assertEquals(3000L, trim.getLongExtra("duration", 0));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
