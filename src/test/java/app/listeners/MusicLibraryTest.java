/*
 * Drives the online music screens under Robolectric against a local MusicLibraryServer serving a
 * folder of 1 s MP3 copies, whose address is published through the app.api.host system property.
 * Each test clears process-wide singletons and starts a fresh server on a free port; helpers idle
 * the main looper, poll until a condition holds, lay out list rows, and complete a yearly purchase
 * through a second local server. The tests cover paging and label lists, preview, download and
 * reuse by a paid user, a link with a dot in its query, the paywall for unpaid users, and an
 * unreachable server.
 */
package app.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import localserver.MusicLibraryServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dorvirix.billing.ProfessionalSubActivity;
import com.dorvirix.musiclib.R;
import com.dorvirix.musiclib.ui.MusicListActivity;
import com.dorvirix.musiclib.ui.MusicPreviewActivity;
import localserver.PurchaseConfirmServer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import app.model.DownloadTask;
import audio.util.AppSdkCore;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.SelectMediaActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrimAudioActivity;
import app.cache.AlbumRepository;
import app.cache.CacheHolder;
import app.cache.CategoryRepository;
import download.store.DownloadDbHelper;
import app.cache.DownloadManager;
import app.model.MusicLabel;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.OnlineMusicActivity;

/**
 * Online music job: the library home, its lists, preview and download, against the library
 * server's stand-in serving a folder of real audio files (made with ffmpeg).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {
    /**
     * Built once and reused by all later tests, since library() returns it as soon as it is set.
     */
    static File library;
    MusicLibraryServer server;

    /** Chill (25 piano pieces, one guitar piece) and Pop (one piano piece), 1 s mp3 tones. */
    static File library() throws Exception {
        if (library != null) return library;
        File dir = Files.createTempDirectory("music-library").toFile();
        File tone = new File(dir, "tone.mp3");
        // ffmpeg must be on the PATH; a non-zero exit fails the setup.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
                "-ac", "2", "-ar", "44100", "-c:a", "libmp3lame", "-b:a", "64k", tone.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        // Creates Calm 01 to Calm 25; with Pop's Bright this makes 26 piano songs, which the
        // paging checks below rely on.
        for (int i = 1; i <= 25; i++) copy(tone, new File(dir, String.format("Chill/Piano/Calm %02d.mp3", i)));
        copy(tone, new File(dir, "Chill/Guitar/Strum.mp3"));
        copy(tone, new File(dir, "Pop/Piano/Bright.mp3"));
        // The source tone is removed so that the folder holds only the copies.
        tone.delete();
        return library = dir;
    }

    /**
     * Parent folders are created first because Files.copy fails when they are missing and each
     * target sits two folders deep.
     */
    static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
    }

    @Before
    public void startServer() throws Exception {
        // The download queue and the response cache are process-wide: start each test without
        // those of an earlier one (its app's files and its server's port).
        DownloadManager queue = DownloadManager.INSTANCE;
        queue.listener = null;
        queue.finalDir = null;
        queue.tasksById.clear();
        queue.completedTasks.clear();
        queue.idsByUrl.clear();
        CacheHolder.INSTANCE.cache = null;
        AlbumRepository.INSTANCE.albums.clear();
        CategoryRepository.INSTANCE.categories.clear();
        DownloadDbHelper.instance = null;
        server = new MusicLibraryServer(library());
        // start(0) lets the system choose a port; the address it returns becomes app.api.host,
        // which buyPremium swaps out for a while and then restores.
        System.setProperty("app.api.host", server.start(0));
        // 1 << 19 available blocks times the shadow's 4096-byte block size gives the 2 GiB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);   // 2 GiB free
    }

    @After
    public void stopServer() {
        // The host is cleared so that no later code reads this test's port.
        System.clearProperty("app.api.host");
        server.stop();
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 3000 times, 10 ms apart, so about 30 s plus looper time; a last idle and check
     * turn a timeout into a failure named by what.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * The first fragment of the activity is taken to be the home fragment, and the cast fails
     * otherwise.
     */
    static MusicHomeFragment home(OnlineMusicActivity a) {
        return (MusicHomeFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void homeShowsTheServedLabelsAndCategoriesAndAListPages() throws Exception {
        OnlineMusicActivity a = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        MusicHomeFragment home = home(a);
        // The two labels are the two top folders; the three categories are Downloaded plus the two
        // instrument folders, in the tab order checked below.
        await("labels and categories", () -> home.labelAdapter.getItemCount() == 2 && home.categories.size() == 3);
        List<String> labels = new ArrayList<>();
        for (Object l : home.labelAdapter.items) labels.add(((MusicLabel) l).name);
        assertEquals(List.of("Chill", "Pop"), labels);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < home.tabs.getTabCount(); i++) tabs.add(String.valueOf(home.tabs.getTabAt(i).getText()));
        assertEquals(List.of("Downloaded", "Guitar", "Piano"), tabs);
        // The pager opens on the first served category at index 1, not on the Downloaded page at
        // 0.
        assertEquals(1, home.viewPager.getCurrentItem());

        home.viewPager.setCurrentItem(2);
        idle();
        MusicListFragment piano = (MusicListFragment) home.fragments.get(2);
        // The piano list has 26 songs, 25 from Chill and Bright from Pop, and the first page holds
        // 20 of them.
        await("first page", () -> piano.persenter.songs.size() == 20);
        assertEquals(View.GONE, piano.loadingGroup.getVisibility());
        // Scrolling to the end of the list loads the next page.
        piano.recyclerView.scrollToPosition(19);
        idle();
        // The second page adds the other 6, ending with Bright at index 25.
        await("second page", () -> piano.persenter.songs.size() == 26);
        assertEquals("Bright", piano.persenter.getSong(25).name);

        // A label opens its own list, with the songs of that label only.
        row(home.labelList, 1).performClick();
        // The click only records the started intent, so the test builds the list activity from
        // that intent itself.
        Intent open = Shadows.shadowOf(a).getNextStartedActivity();
        MusicListActivity pop = Robolectric.buildActivity(MusicListActivity.class, open).setup().get();
        assertEquals("Pop", String.valueOf(pop.getTitle()));
        // Pop has two tabs, Downloaded and Piano, so its piano page is index 1 and holds only
        // Bright.
        await("label tabs", () -> pop.tabFragments.size() == 2);
        pop.viewPager.setCurrentItem(1);
        idle();
        MusicListFragment popPiano = (MusicListFragment) pop.tabFragments.get(1);
        await("label page", () -> popPiano.persenter.songs.size() == 1);
        assertEquals("Bright", popPiano.persenter.getSong(0).name);
    }

    /** The user buys the yearly plan on the paywall; Play's answer is a purchase the test records. */
    static void buyPremium() throws Exception {
        // The music server's address is saved so the finally block restores it even when the
        // purchase fails.
        String music = System.getProperty("app.api.host");
        PurchaseConfirmServer confirm = new PurchaseConfirmServer();
        // During the purchase, app.api.host points to the confirmation server instead.
        System.setProperty("app.api.host", confirm.start(0));
        try {
            ProfessionalSubActivity paywall = Robolectric.buildActivity(ProfessionalSubActivity.class,
                    new Intent().putExtra("from", "online_music")).setup().get();
            idle();
            // The recorded purchase is what the billing client answers with once the paywall's
            // action button starts the purchase.
            BillingClient.recordTestPurchase(BillingClient.ProductType.SUBS, new Purchase("{\"productId\":\"sub_yearly\","
                    + "\"purchaseToken\":\"token-music\",\"purchaseTime\":1700000000000,\"purchaseState\":1,"
                    + "\"autoRenewing\":true,\"acknowledged\":true}", "sig"));
            paywall.findViewById(vocal.remover.backing.tracks.acapella.extractor.song.maker.R.id.action).performClick();
            // Waits until the app reports premium, so the caller goes on as a paid user.
            await("premium", AppSdkCore::isPremium);
        } finally {
            System.setProperty("app.api.host", music);
            confirm.stop();
        }
    }

    /** The row at a position of a list, laid out. */
    static View row(RecyclerView list, int position) {
        // Rows exist only after measure and layout; at 1080 by 1600 px,
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // call below then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aPaidUserPreviewsDownloadsAndUsesASongThatThenShowsInTheFeedAndThePicker() throws Exception {
        buyPremium();
        // Every data source reports a 1045 ms duration and no preparation delay, so the preview
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1045, 0));
        ActivityController<OnlineMusicActivity> host = Robolectric.buildActivity(OnlineMusicActivity.class).setup();
        OnlineMusicActivity a = host.get();
        MusicHomeFragment home = home(a);
        await("categories", () -> home.categories.size() == 3);
        MusicListFragment guitar = (MusicListFragment) home.fragments.get(1);
        await("guitar page", () -> guitar.persenter.songs.size() == 1);

        // Tapping the song opens its preview, which plays it from the server.
        row(guitar.recyclerView, 0).performClick();
        // The row starts the preview for a result, and the test builds the preview activity from
        // that intent.
        Intent asked = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<MusicPreviewActivity> previewing = Robolectric.buildActivity(MusicPreviewActivity.class, asked).setup();
        MusicPreviewActivity preview = previewing.get();
        assertEquals("Strum", String.valueOf(preview.getTitle()));
        idle();
        // Playback starts on its own, from the song's file URL on the server.
        assertTrue(preview.player.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(server.baseUrl() + "/files/Chill/Guitar/Strum.mp3"),
                Shadows.shadowOf(preview.player.mediaPlayer).getDataSource());
        // The play button toggles, so a tap while playing pauses.
        preview.player.playButton.performClick();
        assertFalse(preview.player.mediaPlayer.isPlaying());

        // Download: the file comes from the server into the app's downloads, and "use" appears.
        preview.findViewById(R.id.iv_download).performClick();
        // The downloaded file must equal the library file byte for byte.
        await("download", () -> DownloadManager.INSTANCE.completedTasks.size() == 1);
        DownloadTask done = (DownloadTask) DownloadManager.INSTANCE.completedTasks.valueAt(0);
        assertArrayEquals(Files.readAllBytes(new File(library, "Chill/Guitar/Strum.mp3").toPath()),
                Files.readAllBytes(new File(done.path).toPath()));
        // Once downloaded, the use control shows in the preview, and the feed at index 0 lists the
        // song.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_play).getVisibility());
        MusicFeedFragment feed = (MusicFeedFragment) home.fragments.get(0);
        home.viewPager.setCurrentItem(0);
        idle();
        assertEquals(1, feed.adapter.getItemCount());
        assertEquals("Strum", ((TextView) row(feed.recyclerView, 0).findViewById(R.id.music_name)).getText().toString());

        // Using it offers the tools for the file.
        preview.findViewById(R.id.iv_play).performClick();
        idle();
        // From the online music screen, using the song opens a dialog of tools instead of starting
        // one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        previewing.destroy();
        host.destroy();

        // The picker's music tab lists the download; using it there hands it to the tool (trim).
        Intent pick = new Intent().putExtra("k_data", new int[] {5}).putExtra("k_task_type", 3);
        SelectMediaActivity picker = Robolectric.buildActivity(SelectMediaActivity.class, pick).setup().get();
        idle();
        MusicHomeFragment tab = (MusicHomeFragment) picker.getSupportFragmentManager().getFragments().get(0);
        await("picker categories", () -> tab.categories.size() == 3);
        MusicFeedFragment pickerFeed = (MusicFeedFragment) tab.fragments.get(0);
        tab.viewPager.setCurrentItem(0);
        idle();
        row(pickerFeed.recyclerView, 0).performClick();
        asked = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        preview = Robolectric.buildActivity(MusicPreviewActivity.class, asked).setup().get();
        // From the picker, the same button starts the trim screen directly and passes the
        // downloaded path as its path extra.
        preview.findViewById(R.id.iv_play).performClick();
        idle();
        Intent trim = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(TrimAudioActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(done.path, trim.getStringExtra("path"));
    }

    @Test
    public void aSongWhoseLinkHasADotInItsQueryDownloadsUnderItsExtension() throws Exception {
        buyPremium();
        ActivityController<OnlineMusicActivity> host = Robolectric.buildActivity(OnlineMusicActivity.class).setup();
        await("categories", () -> home(host.get()).categories.size() == 3);
        // ?v=1.2 puts a dot in the query; the saved name must still come from the .mp3 in the
        // path.
        app.core.AppContextHolder.stackManager.download(new app.model.MusicItem(7, "Bright",
                server.baseUrl() + "/files/Pop/Piano/Bright.mp3?v=1.2", 1000, 0));
        await("download", () -> DownloadManager.INSTANCE.completedTasks.size() == 1);
        DownloadTask done = (DownloadTask) DownloadManager.INSTANCE.completedTasks.valueAt(0);
        assertEquals("Bright.mp3", new File(done.path).getName());
        host.destroy();
    }

    @Test
    public void anUnpaidUsersDownloadOpensThePaywall() throws Exception {
        OnlineMusicActivity a = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        MusicHomeFragment home = home(a);
        await("categories", () -> home.categories.size() == 3);
        MusicListFragment guitar = (MusicListFragment) home.fragments.get(1);
        await("guitar page", () -> guitar.persenter.songs.size() == 1);

        // The download icon inside the row is tapped rather than the row itself, so no preview
        // opens.
        row(guitar.recyclerView, 0).findViewById(R.id.ic_download).performClick();
        idle();
        // The paywall intent is read from the application's shadow, where this start is recorded.
        Intent paywall = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfessionalSubActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("online_music", paywall.getStringExtra("from"));
        // No task may be queued or finished: the paywall opens instead of a download.
        assertEquals(0, DownloadManager.INSTANCE.tasksById.size() + DownloadManager.INSTANCE.completedTasks.size());
    }

    @Test
    public void whenTheServerCantBeReachedTheHomeStopsLoadingAndKeepsItsDownloadedPage() throws Exception {
        // The server is stopped before the activity starts, so each of its requests fails to
        // connect.
        server.stop();   // its port is now closed
        OnlineMusicActivity a = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        MusicHomeFragment home = home(a);
        await("labels given up", () -> home.loadingGroup.getVisibility() == View.GONE);
        // When categories can't be loaded, only the Downloaded tab is left and no label is listed.
        await("categories given up", () -> home.tabs.getTabCount() == 1);
        assertEquals(0, home.labelAdapter.getItemCount());
        assertEquals("Downloaded", String.valueOf(home.tabs.getTabAt(0).getText()));
    }
}
