package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.activity;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.helper.bean.TaskTrack;

@RunWith(RobolectricTestRunner.class)
public class ChordPlayScratchTest {
    static File triads(File dir) throws Exception {
        File wav = new File(dir, "triads.wav");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error",
                "-f", "lavfi", "-i", "sine=f=261.63:d=4", "-f", "lavfi", "-i", "sine=f=329.63:d=4",
                "-f", "lavfi", "-i", "sine=f=392:d=4", "-f", "lavfi", "-i", "sine=f=196:d=4",
                "-f", "lavfi", "-i", "sine=f=246.94:d=4", "-f", "lavfi", "-i", "sine=f=293.66:d=4",
                "-filter_complex", "[0][1][2]amix=inputs=3[c];[3][4][5]amix=inputs=3[g];[c][g]concat=n=2:v=0:a=1[out]",
                "-map", "[out]", "-ac", "2", "-ar", "44100", "-map_metadata", "-1", "-fflags", "+bitexact",
                "-c:a", "pcm_s16le", wav.getPath())
                .redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new AssertionError(log);
        byte[] all = Files.readAllBytes(wav.toPath());
        byte[] pcm = Arrays.copyOfRange(all, 44, all.length);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getPath()), format, pcm);
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        return wav;
    }

    @Test
    public void run() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File wav = triads(dir);
        TaskTrack t = new TaskTrack(7, 2, 3, wav.getPath(), wav.length(), 8000);
        ArrayList<TaskTrack> tracks = new ArrayList<>();
        tracks.add(t);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChordPlayActivity.class);
        i.putParcelableArrayListExtra("k_data", tracks);
        i.putIntegerArrayListExtra("k_task_type", new ArrayList<>(Arrays.asList(2)));
        i.putExtra("k_title", "triads");
        i.putExtra("k_path", wav.getPath());
        i.putExtra("k_chord_task_id", 7L);
        i.putExtra("k_chord_duration", 8000);
        ChordPlayActivity a = Robolectric.buildActivity(ChordPlayActivity.class, i).setup().get();
        for (int k = 0; k < 100 && a.getChordSegments().isEmpty(); k++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("SEGMENTS " + a.getChordSegments());
        for (chord.view.Chord c : a.getChordSegments()) System.out.println(c.tone + " " + c.chordName + " " + c.startTime + "-" + c.endTime);
    }
}
