package app.audio2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import segment.Segment;

/**
 * Multi-track mix job: a track's timeline (clip, gap, clip of a generated WAV) is read back as one
 * PCM stream the way the mix thread drains it; seeks land in the right segment.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentedAudioReaderTest {
    static final int RATE = 8000;

    /** 2 s of mono 16-bit PCM whose samples all differ from their neighbours, written as a WAV. */
    static byte[] writeWav(File file) throws Exception {
        ByteBuffer pcm = ByteBuffer.allocate(2 * RATE * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 2 * RATE; i++) pcm.putShort((short) (Math.sin(i * 0.05) * 12000 + (i % 97)));
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.capacity()).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.capacity());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(h.array());
            out.write(pcm.array());
        }
        return pcm.array();
    }

    static SegmentedAudioReader reader(String path) {
        SegmentedAudioReader reader = new SegmentedAudioReader(RATE, 1, 16, 800);
        reader.segments = new ArrayList<>(Arrays.asList(
                new Segment(path, 0, 1000), new Segment("", 0, 500), new Segment(path, 1500, 2000)));
        reader.totalDuration = 2000;
        return reader;
    }

    /** Drains the reader as MixThread does: flip, fill, take what is there, clear. */
    static byte[] drain(SegmentedAudioReader reader) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int pass = 0; pass < 1000 && reader.outputState.size != 4; pass++) {
            ByteBuffer buffer = (ByteBuffer) reader.outputState.data;
            buffer.flip();
            reader.fillBuffer();
            byte[] chunk = new byte[buffer.remaining()];
            buffer.get(chunk);
            out.write(chunk);
            buffer.clear();
        }
        assertEquals(4, reader.outputState.size);
        return out.toByteArray();
    }

    @Test
    public void timelineReadsAsClipThenSilenceThenClip() throws Exception {
        File wav = File.createTempFile("tone", ".wav");
        byte[] pcm = writeWav(wav);
        SegmentedAudioReader reader = reader(wav.getPath());
        reader.seekTo(0);

        byte[] mixed = drain(reader);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(pcm, 0, 16000);
        expected.write(new byte[8000]);
        expected.write(pcm, 24000, 8000);
        assertArrayEquals(expected.toByteArray(), mixed);
    }

    @Test
    public void seeksLandInTheirSegmentAndPastTheEndEndTheStream() throws Exception {
        File wav = File.createTempFile("tone", ".wav");
        byte[] pcm = writeWav(wav);
        SegmentedAudioReader reader = reader(wav.getPath());

        // 1700 ms = 1000 (clip) + 500 (gap) + 200 into the last clip, which starts at 1500 ms of the file.
        reader.seekTo(1700);
        assertEquals(2, reader.currentIndex);
        assertArrayEquals(Arrays.copyOfRange(pcm, 27200, 32000), drain(reader));

        // Back to the first clip: the decoder it shares with the last clip must take its range again.
        reader.seekTo(250);
        assertEquals(0, reader.currentIndex);
        byte[] again = drain(reader);
        assertEquals(16000 - 4000 + 8000 + 8000, again.length);
        assertArrayEquals(Arrays.copyOfRange(pcm, 4000, 16000), Arrays.copyOf(again, 12000));

        reader.seekTo(2000);
        assertEquals(4, reader.outputState.size);
    }
}
