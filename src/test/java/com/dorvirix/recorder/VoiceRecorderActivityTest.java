/*
 * Records with VoiceRecorderActivity while ShadowAudioRecord reads from ToneMic, and checks the
 * saved file with an external ffprobe and, for WAV, sample by sample. Each test installs a mic and
 * opens the screen with extras. record() then taps record, toggles pause between spans, taps done
 * and waits for the screen to finish, and handedBack and seconds read the returned SourceItem and
 * compare its length with the probe. The mic runs on real time, so run() advances the wall clock
 * and the looper clock together. Setup clears preferences and queued finish listeners so one
 * test's settings and events don't reach the next.
 */
package com.dorvirix.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import app.media2.AppInfo;
import app.media2.PermissionChecker;
import app.mix.AudioClip;
import com.dorvirix.recorder.service.AudioRecorderService;
import app.task2.SplitSession;
import app.task2.TaskHolder;
import audio.util.AppUtils;
import util.TimeFormat;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.HomeActivity;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity.TrackEditActivity;

/**
 * Voice recorder job: the microphone (Robolectric's AudioRecord, fed a 440 Hz tone in real time)
 * is recorded through the screen's own buttons; the saved file comes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderActivityTest {

    /**
     * A microphone that hears a 440 Hz tone in real time and holds up to 250 ms of sound that
     * nobody reads; older sound is lost, as while the recorder is paused.
     */
    static final class ToneMic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Frames per second and samples per frame; a frame holds one sample for each channel.
         */
        final int rate, channels;
        final long t0 = System.nanoTime();
        /**
         * Volatile because the recorder writes them on its own thread and the test reads them
         * afterwards; first stays -1 until the first read.
         */
        volatile long first = -1, frames;   // the first frame read and the one after the last

        ToneMic(int rate, int channels) {
            this.rate = rate;
            this.channels = channels;
        }

        /**
         * A pure function of the frame number, so the test can rebuild exactly what was served;
         * amplitude 10000 stays within short range.
         */
        short sample(long frame) {
            return (short) (Math.sin(2 * Math.PI * 440 * frame / rate) * 10000);
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // Frames that have passed in real time since the mic was built; for example, 0.5 s at
            // 44100 Hz gives 22050.
            long now = (System.nanoTime() - t0) * rate / 1_000_000_000L;
            if (first < 0) first = frames = now;   // it is switched on at the first read
            // Starts at the next unserved frame, but no earlier than a quarter second back (rate /
            // 4, 11025 frames at 44100), so after a long gap the older frames are skipped.
            long from = Math.max(frames, now - rate / 4);
            // size counts shorts, so size / channels frames fit; fewer are served when less time
            // has passed.
            int n = (int) Math.min(size / channels, now - from);
            // Nothing new yet: a 5 ms sleep keeps a polling caller from spinning, and 0 shorts are
            // returned.
            if (n <= 0) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                return 0;
            }
            // Interleaved: short i belongs to frame from + i / channels, so every channel of a
            // frame holds the same sample.
            for (int i = 0; i < n * channels; i++) data[offset + i] = sample(from + i / channels);
            frames = from + n;
            // The count is in shorts, not frames, as AudioRecord reads report.
            return n * channels;
        }
    }

    /**
     * The running test's mic, kept so the expected samples can be rebuilt from first and frames.
     */
    ToneMic mic;

    /** "codec,rate,channels,duration" of the first audio stream, read by ffprobe. */
    static String probe(File f) throws Exception {
        // Runs ffprobe from the PATH on the first audio stream; csv with p=0 and nk=1 prints bare
        // values, the stream fields on one line and the format duration on the next.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,channels:format=duration", "-of", "csv=p=0:nk=1", f.getPath())
                .redirectErrorStream(true).start();
        // The two lines are joined by a comma, giving codec, rate, channels and duration, for
        // example "pcm_s16le,44100,2,2.01".
        String out = new String(p.getInputStream().readAllBytes()).trim().replace('\n', ',');
        // A non-zero exit fails with ffprobe's output, merged with stderr, as the message.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Before
    public void grantMicrophoneWithDefaultSettings() {
        // The screen keeps its settings in these preferences, so they are cleared to start every
        // test from the defaults.
        AppUtils.getPrefs().edit().clear().commit();
        // Main-thread events are paired with their listeners in order: drop those a previous test
        // left without their message.
        if (TimeFormat.finishListeners != null) TimeFormat.finishListeners.clear();
        // Only the microphone is granted here; the first test grants the full audio permission set
        // itself.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
    }

    @After
    public void unplugMicrophone() {
        // Removes the source so a later test doesn't read from this test's mic.
        ShadowAudioRecord.clearSource();
    }

    /** Lets ms pass, on the real clock and on Robolectric's. */
    static void run(long ms) throws InterruptedException {
        // Steps of 20 ms on both clocks, so looper timers keep pace with the real-time mic; the
        // last step may run past ms.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(v.performClick());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Set by a test that pauses through another path, such as the service's notification; null
     * means the record button toggles.
     */
    Runnable toggle;   // how record() pauses and resumes, when not by the record button
    /**
     * wallMs bounds the file length from above; pausedMs sums only the pause spans, so it can be
     * taken out of that bound.
     */
    long wallMs, pausedMs;   // of the last record(): from the record tap to the done tap, and paused for sure

    /** Taps record, then pause/resume between the given spans (ms), then done; the closed screen. */
    VoiceRecorderActivity record(ActivityController<VoiceRecorderActivity> c, long... spans) throws Exception {
        VoiceRecorderActivity a = c.get();
        long t0 = System.currentTimeMillis();
        pausedMs = 0;
        tap(a, R.id.record);
        // The first span starts right after the record tap and each later span toggles first, so
        // even spans record and odd ones pause; for example, 1000, 1500, 1000 records 1 s, pauses
        // 1.5 s, then records 1 s.
        for (int i = 0; i < spans.length; i++) {
            if (i > 0 && toggle != null) toggle.run();
            else if (i > 0) tap(a, R.id.record);   // pause / resume
            long t = System.currentTimeMillis();
            run(spans[i]);
            // Timed around run only, so the toggle itself isn't counted as paused.
            if (i % 2 == 1) pausedMs += System.currentTimeMillis() - t;
        }
        tap(a, R.id.discard);   // the done button: it stops the take, and the screen saves it
        wallMs = System.currentTimeMillis() - t0;
        // Saving finishes on another thread, so the looper is idled for up to about five seconds
        // until the screen finishes.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the screen closes once the file is saved", a.isFinishing());
        // Destroys the screen once its result has been read.
        c.destroy();
        return a;
    }

    /** The recording handed back to the caller that asked for it. */
    static SourceItem handedBack(VoiceRecorderActivity a) {
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        // The recording comes back as a SourceItem under the k_data extra.
        return Shadows.shadowOf(a).getResultIntent().getParcelableExtra("k_data");
    }

    /** The length of the file in seconds, checked against the length the screen reported. */
    static double seconds(SourceItem item, String format) throws Exception {
        // Fields are codec, rate and channels, compared with format, then the duration in seconds.
        String[] info = probe(new File(item.getPath())).split(",");
        assertEquals(format, info[0] + "," + info[1] + "," + info[2]);
        double sec = Double.parseDouble(info[3]);
        // The recorder reads at most one more buffer (a quarter second here) after it is stopped.
        assertEquals(item.getDuration() / 1000.0, sec, 0.35);
        return sec;
    }

    static ActivityController<VoiceRecorderActivity> open(boolean requireResult) {
        // With require_result true the file is handed back as the screen's result; with false, as
        // in the tools-tab test, the screen exports it and opens HomeActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecorderActivity.class)
                .putExtra("autoRecorder", false).putExtra("require_result", requireResult);
        return Robolectric.buildActivity(VoiceRecorderActivity.class, intent).setup();
    }

    @Test
    public void twoSecondsOfToneAreRecordedAsWavAndComeBackToTrackEditAsANewLane() throws Exception {
        // The full audio permission set lets TrackEditActivity's record button ask for a
        // recording.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecker.audioPermissions());
        TrackEditActivity edit = Robolectric.buildActivity(TrackEditActivity.class).setup().get();
        tap(edit, R.id.record);
        Intent asked = Shadows.shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(VoiceRecorderActivity.class.getName(), asked.getComponent().getClassName());

        ShadowAudioRecord.setSource(mic = new ToneMic(44100, 2));
        // Built from the intent TrackEditActivity asked with, so the result is shaped as for that
        // caller.
        VoiceRecorderActivity a = record(Robolectric.buildActivity(VoiceRecorderActivity.class, asked).setup(), 2000);
        SourceItem item = handedBack(a);
        double sec = seconds(item, "pcm_s16le,44100,2");
        // At least 1.95 s of a 2 s take, and no more than the wall time plus 0.3 s for the last
        // buffer.
        assertTrue(sec + " s recorded in " + wallMs + " ms", sec >= 1.95 && sec <= wallMs / 1000.0 + 0.3);
        // The file holds exactly the frames the microphone gave, in order.
        byte[] bytes = Files.readAllBytes(new File(item.getPath()).toPath());
        // The first 44 bytes are the WAV header; the rest is 16-bit little-endian samples.
        short[] got = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(got);
        // Two shorts per stereo frame, from the first frame served up to the one after the last.
        short[] want = new short[(int) (mic.frames - mic.first) * 2];
        for (int i = 0; i < want.length; i++) want[i] = mic.sample(mic.first + i / 2);
        assertArrayEquals(want, got);

        // Gives the lane's player a 2000 ms length when the editor loads the file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));   // the lane's player
        // Hands the recorder's result to the editor, as onActivityResult would.
        Shadows.shadowOf(edit).receiveResult(asked, Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
        List<AudioClip> lanes = edit.mixSeekGroup.getMixEditData();
        // The new lane is appended last.
        assertEquals(item.getPath(), lanes.get(lanes.size() - 1).path);
        assertEquals("at the playhead of the empty timeline", 0, lanes.get(lanes.size() - 1).delayMs);
    }

    @Test
    public void pausingFromTheNotificationLeavesThePauseOut() throws Exception {
        ShadowAudioRecord.setSource(mic = new ToneMic(44100, 2));
        ActivityController<VoiceRecorderActivity> c = open(true);
        ServiceController<AudioRecorderService>[] service = new ServiceController[1];
        // Pauses and resumes through the recording service's notification action instead of the
        // record button.
        toggle = () -> {
            if (service[0] == null) {   // the service the screen started when recording began
                // Picked up on the first toggle, once recording has started the service; the start
                // request must carry action_key 1.
                Intent started = Shadows.shadowOf(c.get()).getNextStartedService();
                assertEquals(1, started.getIntExtra("action_key", 0));
                service[0] = Robolectric.buildService(AudioRecorderService.class, started).create().startCommand(0, 1);
                assertEquals("Pause", action(service[0]));
            }
            // action_key 2 is the notification button; after it the button reads Pause while
            // recording and Resume while paused.
            service[0].withIntent(new Intent().putExtra("action_key", 2)).startCommand(0, 2);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c.get().recorder.isRecording() ? "Pause" : "Resume", action(service[0]));
        };
        // Two recorded seconds with a 1.5 s pause between them.
        SourceItem item = handedBack(record(c, 1000, 1500, 1000));   // record, pause, record

        double sec = seconds(item, "pcm_s16le,44100,2");
        assertTrue(sec + " s recorded in " + wallMs + " ms with " + pausedMs + " ms paused",
                sec >= 1.95 && sec <= (wallMs - pausedMs) / 1000.0 + 0.55);
    }

    /** The title of the action button of the service's notification. */
    static String action(ServiceController<AudioRecorderService> service) {
        // The first action of the last foreground notification is the pause/resume button.
        return Shadows.shadowOf(service.get()).getLastForegroundNotification().actions[0].title.toString();
    }

    @Test
    public void aTakeThatCannotBeWrittenIsNotHandedBackAsSaved() throws Exception {
        ShadowAudioRecord.setSource(mic = new ToneMic(44100, 2));
        ActivityController<VoiceRecorderActivity> c = open(true);
        VoiceRecorderActivity a = c.get();
        tap(a, R.id.record);
        run(500);
        // The storage fills up: every later write of the take fails.
        a.recorder.engine.encoder.outputStream = new BufferedOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        run(1000);
        assertFalse("the screen stays open", a.isFinishing());
        // The failed write stops the engine, and with the screen still open nothing has been
        // handed back.
        assertFalse(a.recorder.engine.isRecording);
        // With room again, the next take is recorded and handed back.
        SourceItem item = handedBack(record(c, 1000));
        assertTrue(seconds(item, "pcm_s16le,44100,2") >= 0.95);
    }

    @Test
    public void changedSettingsAreKeptShownAndRecordedAsMp3() throws Exception {
        ActivityController<VoiceRecorderActivity> c = open(true);
        VoiceRecorderActivity a = c.get();
        // Opens the settings dialog; each radio button sets one value and the positive button
        // applies them.
        tap(a, R.id.format_text);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rate_22050)).performClick();
        ((RadioButton) d.findViewById(R.id.channel_mono)).performClick();
        ((RadioButton) d.findViewById(R.id.bitrate_128)).performClick();
        ((RadioButton) d.findViewById(R.id.format_mp3)).performClick();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The three labels show the chosen rate, bitrate and format.
        assertEquals("22050 Hz|128 Kbps|mp3", a.sampleRateText.getText() + "|" + a.bitrateText.getText() + "|" + a.formatText.getText());

        // A new screen shows the kept settings, and records with them.
        ActivityController<VoiceRecorderActivity> again = open(true);
        assertEquals("22050 Hz|128 Kbps|mp3", again.get().sampleRateText.getText() + "|"
                + again.get().bitrateText.getText() + "|" + again.get().formatText.getText());
        // The mic matches the kept settings: 22050 Hz, one channel.
        ShadowAudioRecord.setSource(mic = new ToneMic(22050, 1));
        SourceItem item = handedBack(record(again, 2000));
        // The file is mp3 both by name and by the probed codec, rate and channels.
        assertTrue(item.getPath().endsWith(".mp3"));
        assertTrue(seconds(item, "mp3,22050,1") >= 1.9);
    }

    @Test
    public void fromTheToolsTabTheRecordingIsExportedToMyAudio() throws Exception {
        // Block count, free blocks and available blocks for the data directory, as StatFs will
        // report them to the recorder.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);   // 2 GiB free
        ShadowAudioRecord.setSource(mic = new ToneMic(44100, 2));
        VoiceRecorderActivity a = record(open(false), 2000);

        // With no caller waiting for the file, the screen opens HomeActivity and the export runs
        // through TaskHolder.instance.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        SplitSession session = TaskHolder.instance;
        // The export ends on another thread; this waits up to about five seconds for its first
        // output.
        for (int i = 0; i < 500 && session.outputs.isEmpty(); i++) Thread.sleep(10);
        File exported = new File((String) session.outputs.get(0));
        assertEquals(AppInfo.getMusicDirectory(), exported.getParentFile());
        // Saved under a recording_ name as WAV, the default format, since preferences were
        // cleared.
        assertTrue(exported.getName().startsWith("recording_") && exported.getName().endsWith(".wav"));
        assertTrue(probe(exported).startsWith("pcm_s16le,44100,2,"));
    }

    @Test
    public void withNotificationsOffATipComesFirstAndCanBeTurnedOff() throws Exception {
        // With notifications off, the first record tap shows a tip instead of starting.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .setNotificationsEnabled(false);
        ShadowAudioRecord.setSource(mic = new ToneMic(44100, 2));
        ActivityController<VoiceRecorderActivity> c = open(true);
        VoiceRecorderActivity a = c.get();
        tap(a, R.id.record);
        android.app.AlertDialog tip = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(a.recorder.engine.isRecording);
        ((CheckBox) tip.findViewById(R.id.cb)).setChecked(true);   // "don't show again"
        // The negative button dismisses the tip, and recording then starts.
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.recorder.engine.isRecording);
        // No recording service is started while notifications are off.
        assertNull("no recording notification while notifications are off", Shadows.shadowOf(a).getNextStartedService());
        c.destroy();

        ActivityController<VoiceRecorderActivity> again = open(true);
        tap(again.get(), R.id.record);
        // A new screen reads the stored choice and records on the first tap.
        assertTrue("the tip stays off", again.get().recorder.engine.isRecording);
        again.destroy();
    }
}
