package mix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio2.SegmentedAudioReader;
import app.core.TaskHelper;
import mixer.AudioSource;
import mixer.AudioTrack;
import segment.Segment;

/** Builds the mixing player's readers from its tracks and sums their 16-bit chunks. */
public final class MixUtils
{
    private MixUtils()
    {
    }

    /**
     * One SegmentedAudioReader per enabled track: its sources in timeline order, with silence
     * (an empty path) filling the gaps before each source's offset. primary holds the readers,
     * secondary the track names in the same order.
     */
    public static TaskHelper prepareTracks(ArrayList tracks, int startMs, int chunkSize, int sampleRate, int channels, int bytesPerSample)
    {
        ArrayList<SegmentedAudioReader> readers = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        int frameBytes = Math.max(1, channels * bytesPerSample);
        for (Object o : tracks)
        {
            AudioTrack track = (AudioTrack) o;
            if (!track.enabled) continue;
            SegmentedAudioReader reader = new SegmentedAudioReader(sampleRate, channels, bytesPerSample * 8, chunkSize / frameBytes);
            ArrayList<Segment> segments = new ArrayList<>();
            ArrayList<AudioSource> sources = new ArrayList<>(track.sources);
            Collections.sort(sources, (a, b) -> Integer.compare(a.offsetMs, b.offsetMs));
            long position = 0;
            for (AudioSource source : sources)
            {
                if (source.offsetMs > position)
                {
                    segments.add(new Segment("", 0, source.offsetMs - position));
                    position = source.offsetMs;
                }
                int end = source.endMs > source.startMs ? source.endMs : source.lengthMs;
                segments.add(new Segment(source.path, source.startMs, end > source.startMs ? end : -1));
                position += Math.max(0, end - source.startMs);
            }
            reader.segments = segments;
            reader.totalDuration = position;
            // The reader opens its segments at the start position, so its output buffer exists
            // before the mix thread's first fill.
            try {
                reader.seekTo(startMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            readers.add(reader);
            names.add(track.name);
        }
        return new TaskHelper(readers, names);
    }

    /** Sums sample i of the first count chunks into scratch[i], each chunk up to its byte count. */
    public static void sumTracks(int maxBytes, int count, int[] scratch, int[] byteCounts, byte[][] chunks)
    {
        int samples = Math.min(scratch.length, maxBytes / 2);
        for (int i = 0; i < samples; i++)
        {
            int sum = 0;
            int pos = i * 2;
            for (int k = 0; k < count; k++)
            {
                if (pos + 1 < byteCounts[k])
                {
                    sum += (short) ((chunks[k][pos + 1] << 8) | (chunks[k][pos] & 0xff));
                }
            }
            scratch[i] = sum;
        }
    }
}
