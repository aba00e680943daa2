/*
 * Robolectric tests for the multi-track editor. Clips arrive either as a SourceItem list in the
 * k_data extra or as a shared file. open() fakes storage, player durations and the audio-read
 * permission, and closes the first-edit guide when one appears. Edits go through real views,
 * sheets and menu items. saveAsSubscriber records a purchase, clicks Save, waits for the load task
 * to clear and returns the first output of TaskHolder.session, which is then judged by duration
 * and by the level of chosen frequencies in time windows. The free-user test instead starts the
 * mediation SDK and reads its log lines to see whether an ad was asked for.
 */
package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.media2.AppInfo;
import app.media3.FfprobeMetadataRetriever;
import app.media3.TestAudio;
import app.task2.TaskHolder;
import audio.util.AppSdkCore;
import com.dorvirix.billing.ProfessionalSubActivity;
import com.dorvirix.mediation.sdk.distribution.SdkHolder;
import java.io.File;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.SuTimePicker;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.TextSeekBar;

/** Multi-track editor: clips on lanes mixed to one file; saving is for subscribers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = FfprobeMetadataRetriever.class)
public class TrackEditActivityTest {
    /**
     * Generated tones are written to the app's cache directory.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The duration is given rather than read from the file, so it must match the tone's real
     * length for the mix checks to hold.
     */
    private static SourceItem item(File f, long ms) {
        SourceItem s = new SourceItem();
        s.setPath(f.getPath());
        s.setDuration(ms);
        s.setSize(f.length());
        return s;
    }

    /** The editor opened on one clip, with the first-edit guide closed if it shows. */
    private static TrackEditActivity open(SourceItem clip) {
        ArrayList<SourceItem> items = new ArrayList<>();
        items.add(clip);
        return open(new Intent(RuntimeEnvironment.getApplication(), TrackEditActivity.class)
                .putParcelableArrayListExtra("k_data", items), clip.getDuration());
    }

    /**
     * The share test also enters here, with an intent that carries no SourceItem, so the duration
     * comes in separately.
     */
    private static TrackEditActivity open(Intent intent, long durationMs) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Each MediaPlayer reports the clip's length; the long is cast to int, which is fine for
        // clips of a few seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        // The audio-read permission is granted before the activity is built.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        TrackEditActivity a = Robolectric.buildActivity(TrackEditActivity.class, intent).setup().get();
        idle();
        // findViewById returns null when no guide was inflated, so the click happens only when the
        // guide shows.
        View guide = a.findViewById(R.id.btn_guide_ok);   // shown on the first edit only
        if (guide != null) guide.performClick();
        return a;
    }

    /** Saves as a subscriber and returns the mixed file. */
    private static File saveAsSubscriber(TrackEditActivity a) throws Exception {
        // A subscription state stamped with the current time is what enables the Save item,
        // checked on the next line.
        AppSdkCore.saveState(System.currentTimeMillis(), true);   // this test's own purchase
        assertTrue(a.saveItem.isEnabled());
        Shadows.shadowOf(a).clickMenuItem(R.id.save);
        // loadTask is cleared when the save work ends; after that the session state must be 3 and
        // HomeActivity must have been started.
        TestAudio.await(() -> a.loadTask == null);
        assertEquals(Integer.valueOf(3), TaskHolder.session.state.getValue());
        assertEquals(HomeActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        return new File((String) TaskHolder.session.outputs.get(0));
    }

    /** The level of one frequency in samples [from s, to s) of 44.1 kHz audio (Goertzel). */
    private static double level(short[] s, double from, double to, double hz) {
        // Seconds turn into sample indices at 44100 per second; for example 0.2 to 1.8 s gives
        // indices 8820 to 79380, or 70560 samples. Dividing the square root of the power by the
        // sample count puts windows of different lengths on one scale, and copyOfRange throws if a
        // window runs past the end of the audio.
        int i0 = (int) (from * 44100), i1 = (int) (to * 44100);
        return Math.sqrt(TestAudio.power(java.util.Arrays.copyOfRange(s, i0, i1), hz, 44100)) / (i1 - i0);
    }

    @Test
    public void mixesTwoTonesOnTwoLanesAtTheirOffsets() throws Exception {
        File low = TestAudio.tone(dir, "low.wav", 440, 3);
        File high = TestAudio.tone(dir, "high.wav", 1000, 2);
        TrackEditActivity a = open(item(low, 3000));

        // Scroll the timeline to 2 s and add the second tone from the picker there.
        a.mixSeekGroup.scrollView.scrollTo(a.mixSeekGroup.groupView.msToPx(2000), 0);
        idle();
        a.findViewById(R.id.add).performClick();
        // Add starts SelectMediaActivity for a result, and receiveResult hands back the second
        // tone as if the user had picked it.
        Intent picker = Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectMediaActivity.class.getName(), picker.getComponent().getClassName());
        Shadows.shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("k_data", item(high, 2000)));
        idle();

        // The preview plays the lanes and pauses where it got to.
        View play = a.mixSeekGroup.findViewById(R.id.player_action_button);
        play.performClick();
        // A real 300 ms sleep lets the playback clock advance, so the position read after pausing
        // can reach 300 ms.
        Thread.sleep(300);
        idle();
        play.performClick();
        assertTrue(a.mixSeekGroup.playback.paused);
        assertTrue(a.mixSeekGroup.playback.getPosition() >= 300);

        File mix = saveAsSubscriber(a);
        // The first lane runs from 0 to 3 s and the second from 2 to 4 s, so the mix ends at 4 s.
        assertEquals(4.0, TestAudio.duration(mix), 0.05);
        short[] s = TestAudio.samples(mix);
        // Windows keep 0.2 s clear of each edge: 0.2 to 1.8 s holds only 440 Hz, 2.2 to 2.8 s
        // holds both, and 3.2 to 3.8 s holds only 1 kHz. A lone tone must beat the other by 20
        // times, and in the overlap each must reach half of the other.
        assertTrue(level(s, 0.2, 1.8, 440) > 20 * level(s, 0.2, 1.8, 1000));    // the first lane alone
        assertTrue(level(s, 2.2, 2.8, 1000) > 0.5 * level(s, 2.2, 2.8, 440));   // both lanes
        assertTrue(level(s, 2.2, 2.8, 440) > 0.5 * level(s, 2.2, 2.8, 1000));
        assertTrue(level(s, 3.2, 3.8, 1000) > 20 * level(s, 3.2, 3.8, 440));    // the second lane alone
    }

    @Test
    public void aSingleClipAtHalfVolumeIsSavedAsANewFileAtHalfTheLevel() throws Exception {
        File clip = TestAudio.tone(dir, "one.wav", 440, 2);
        TrackEditActivity a = open(item(clip, 2000));
        a.findViewById(R.id.speed).performClick();   // the volume sheet
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextSeekBar) sheet.findViewById(R.id.seek_completion)).setProgress(50);
        sheet.findViewById(R.id.btnConfirm).performClick();
        idle();

        File saved = saveAsSubscriber(a);
        // The result is a new file in the music directory, not the source clip rewritten.
        assertEquals(AppInfo.getMusicDirectory(), saved.getParentFile());
        double ratio = level(TestAudio.samples(saved), 0.2, 1.8, 440) / level(TestAudio.samples(clip), 0.2, 1.8, 440);
        // Slider progress 50 should give a level ratio of 0.5 against the original clip, within
        // 0.05.
        assertEquals(0.5, ratio, 0.05);
    }

    /** Whether the mediation SDK was asked for the placement and answered that nothing is loaded. */
    private static boolean askedAndNotLoaded(String pid) {
        // Looks for a "mads" log line of the form pid<id> loaded:false for the given placement.
        return ShadowLog.getLogsForTag("mads").stream().anyMatch(l -> l.msg.contains("pid<" + pid + "> loaded:false"));
    }

    @Test
    public void aFreeSaveOffersAnAdOrTheSubscriptionAndLeavingAsksForAnAdUnlessPaid() throws Exception {
        // The SDK is started and awaited before the editor opens, so the save offer and the back
        // press can query it.
        SdkHolder.sharedState.start(RuntimeEnvironment.getApplication());
        TestAudio.await(() -> SdkHolder.sharedState.initialized.get());
        SourceItem clip = item(TestAudio.tone(dir, "low.wav", 440, 1), 1000);
        TrackEditActivity a = open(clip);

        // Not subscribed: Save offers a rewarded ad (the SDK has none) or the subscription page.
        Shadows.shadowOf(a).clickMenuItem(R.id.save);
        idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Multi-track edit", ((TextView) offer.findViewById(R.id.messageView)).getText().toString());
        offer.findViewById(R.id.premiumButton).performClick();
        // The premium button asks for a rewarded ad; none can load, so the test polls until that
        // toast appears.
        TestAudio.await(() -> "The ad could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        offer.findViewById(R.id.btnUpgrade).performClick();
        assertEquals(ProfessionalSubActivity.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Neither choice started a save job.
        assertEquals(null, a.loadTask);

        // Leaving asks for the result ad, hears nothing is loaded and leaves; a paid user is not asked.
        ShadowLog.clear();
        // With no subscription, leaving asks for the result placement, gets loaded:false and still
        // finishes.
        a.onBackPressed();
        assertTrue(askedAndNotLoaded("vremover_result") && a.isFinishing());
        // After a purchase is recorded, a fresh editor's back press must finish without that ad
        // query.
        AppSdkCore.saveState(System.currentTimeMillis(), true);   // this test's own purchase
        TrackEditActivity paid = open(clip);
        ShadowLog.clear();
        paid.onBackPressed();
        assertTrue(!askedAndNotLoaded("vremover_result") && paid.isFinishing());
    }

    @Test
    public void aCutClipMixesOnlyItsKeptPart() throws Exception {
        // 440 Hz for 1.5 s, then 1 kHz for 1.5 s.
        File clip = new File(dir, "two-notes.wav");
        // ffmpeg must be on the PATH. In Java source, \\, becomes \, which ffmpeg reads as a
        // literal comma inside the aevalsrc expression. An exit code of 0 is required before the
        // file is used.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "aevalsrc=sin(2*PI*t*if(lt(t\\,1.5)\\,440\\,1000)):s=44100:d=3", clip.getPath()).start();
        assertEquals(0, p.waitFor());
        // Shared from another app: the editor is one of the share targets and opens on the file.
        Intent share = new Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(clip));
        boolean target = false;
        // The match is OR-ed over every activity that accepts an ACTION_SEND of audio/wav, so any
        // position in the list counts.
        for (android.content.pm.ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(share, 0)) {
            target |= TrackEditActivity.class.getName().equals(r.activityInfo.name);
        }
        assertTrue(target);
        // The share intent is aimed at the editor directly, and the 3000 ms duration is given
        // because no SourceItem carries it.
        TrackEditActivity a = open(share.setClass(RuntimeEnvironment.getApplication(), TrackEditActivity.class), 3000);

        // Cut: drag the start of the selection to the middle.
        a.findViewById(R.id.cut).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        SuTimePicker picker = sheet.findViewById(R.id.time_picker);
        // Both ends are shifted 15 px right of the track start and of its midpoint, so the drag
        // covers exactly half the track, 1.5 s of 3 s, at the picker's vertical centre.
        float x0 = picker.startX + 15, x1 = picker.startX + picker.trackWidth / 2 + 15, y = picker.centerY;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Eight moves, each an eighth of the distance and 10 ms apart, then the up at 100 ms.
        for (int i = 1; i <= 8; i++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
        sheet.findViewById(R.id.btnConfirm).performClick();
        idle();

        File mix = saveAsSubscriber(a);
        // Only 1.5 s to 3 s is kept, so the mix lasts 1.5 s and holds only the 1 kHz note.
        assertEquals(1.5, TestAudio.duration(mix), 0.1);
        short[] s = TestAudio.samples(mix);
        assertTrue(level(s, 0.1, 1.3, 1000) > 20 * level(s, 0.1, 1.3, 440));
    }
}
