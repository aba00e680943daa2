package com.dorvirix.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.SourceItem;

/**
 * Voice recorder job: the microphone (Robolectric's AudioRecord, fed a 440 Hz tone in real time)
 * is recorded through the screen's own buttons; the saved file comes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderActivityTest {

    /**
     * A microphone on Robolectric's clock: it hears a 440 Hz tone, and holds at most 50 ms of
     * sound that nobody reads (older sound is lost, as when the recorder is paused).
     */
    static final class ToneMic implements ShadowAudioRecord.AudioRecordSource {
        final int rate, channels;
        final long t0 = SystemClock.uptimeMillis();
        volatile long first = -1, frames;   // the first frame read and the one after the last

        ToneMic(int rate, int channels) {
            this.rate = rate;
            this.channels = channels;
        }

        short sample(long frame) {
            return (short) (Math.sin(2 * Math.PI * 440 * frame / rate) * 10000);
        }

        long heard() {
            return (SystemClock.uptimeMillis() - t0) * rate / 1000;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            long now = heard(), from = Math.max(frames, now - rate / 20);
            int n = (int) Math.min(size / channels, now - from);
            if (n <= 0) {
                try { Thread.sleep(2); } catch (InterruptedException e) { return 0; }
                return 0;
            }
            if (first < 0) first = from;
            for (int i = 0; i < n * channels; i++) data[offset + i] = sample(from + i / channels);
            frames = from + n;
            return n * channels;
        }
    }

    ToneMic mic;

    /** "codec,rate,channels,duration" of the first audio stream, read by ffprobe. */
    static String probe(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=codec_name,sample_rate,channels:format=duration", "-of", "csv=p=0:nk=1", f.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim().replace('\n', ',');
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Before
    public void grantMicrophone() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
    }

    @After
    public void unplugMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Lets ms pass on Robolectric's clock, 50 ms at a time, each heard by the recorder when it runs. */
    void run(long ms, boolean recording) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; recording && mic.frames < mic.heard() && i < 2000; i++) Thread.sleep(5);
        }
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps record, stops after the given pieces of recording/pausing, taps done; the saved item. */
    SourceItem record(ActivityController<VoiceRecorderActivity> c, long... spans) throws Exception {
        VoiceRecorderActivity a = c.get();
        tap(a, R.id.record);
        for (int i = 0; i < spans.length; i++) {
            if (i > 0) tap(a, R.id.record);   // pause / resume
            run(spans[i], i % 2 == 0);
        }
        tap(a, R.id.discard);
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the screen closes once the file is saved", a.isFinishing());
        Intent result = Shadows.shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
        return result.getParcelableExtra("k_data");
    }

    static ActivityController<VoiceRecorderActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRecorderActivity.class)
                .putExtra("autoRecorder", false).putExtra("require_result", true);
        return Robolectric.buildActivity(VoiceRecorderActivity.class, intent).setup();
    }

    @Test
    public void twoSecondsOfToneAreSavedAsWavAndHandedBack() throws Exception {
        ShadowAudioRecord.setSource(mic = new ToneMic(44100, 2));
        SourceItem item = record(open(), 2000);

        File wav = new File(item.getPath());
        assertTrue(wav.getName().endsWith(".wav"));
        String[] info = probe(wav).split(",");
        assertEquals("pcm_s16le,44100,2", info[0] + "," + info[1] + "," + info[2]);
        assertEquals(2.0, Double.parseDouble(info[3]), 0.3);
        assertEquals(2000, item.getDuration(), 300);
        // The file holds exactly the frames the microphone gave, in order.
        byte[] bytes = Files.readAllBytes(wav.toPath());
        short[] got = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(got);
        short[] want = new short[(int) (mic.frames - mic.first) * 2];
        for (int i = 0; i < want.length; i++) want[i] = mic.sample(mic.first + i / 2);
        assertArrayEquals(want, got);
    }

    @Test
    public void pausedTimeIsLeftOutOfTheRecording() throws Exception {
        ShadowAudioRecord.setSource(mic = new ToneMic(44100, 2));
        SourceItem item = record(open(), 1000, 1500, 1000);   // record, pause, record

        String[] info = probe(new File(item.getPath())).split(",");
        assertEquals(2.0, Double.parseDouble(info[3]), 0.3);
        assertEquals(2000, item.getDuration(), 300);
    }

    @Test
    public void changedSettingsAreKeptShownAndRecordedAsMp3() throws Exception {
        ActivityController<VoiceRecorderActivity> c = open();
        VoiceRecorderActivity a = c.get();
        tap(a, R.id.format_text);
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(R.id.rate_22050)).performClick();
        ((RadioButton) d.findViewById(R.id.channel_mono)).performClick();
        ((RadioButton) d.findViewById(R.id.bitrate_128)).performClick();
        ((RadioButton) d.findViewById(R.id.format_mp3)).performClick();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22050 Hz|128 Kbps|mp3", a.sampleRateText.getText() + "|" + a.bitrateText.getText() + "|" + a.formatText.getText());

        // A new screen shows the kept settings, and records with them.
        ActivityController<VoiceRecorderActivity> again = open();
        assertEquals("22050 Hz|128 Kbps|mp3", again.get().sampleRateText.getText() + "|"
                + again.get().bitrateText.getText() + "|" + again.get().formatText.getText());
        ShadowAudioRecord.setSource(mic = new ToneMic(22050, 1));
        SourceItem item = record(again, 2000);
        String[] info = probe(new File(item.getPath())).split(",");
        assertEquals("mp3,22050,1", info[0] + "," + info[1] + "," + info[2]);
        assertEquals(2.0, Double.parseDouble(info[3]), 0.3);
    }
}
