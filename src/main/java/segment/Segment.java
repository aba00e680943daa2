package segment;

import com.dorvirix.spleeter.audio.WavFileException;

import java.io.IOException;

import decoder.AudioChunk;
import decoder.PcmDecoder;

/**
 * One slice of a source file in a segmented track: the file's range [start, end) in ms (end -1 =
 * to the end of the file). Reading goes through the file's decoder, which segments of the same
 * file share, so restart re-applies this slice's range before reading.
 */
public final class Segment
{
    public final String path;
    public final long start;
    public final long end;
    public PcmDecoder decoder;

    public Segment(String path, long start, long end)
    {
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public String getPath()
    {
        return path;
    }

    /** The decoder cache key of this segment's file. */
    public String key()
    {
        return path;
    }

    public long getDuration()
    {
        if (end >= 0) return end - start;
        return decoder == null ? 0L : Math.max(0L, decoder.getDurationMs() - start);
    }

    public void setDecoder(PcmDecoder decoder)
    {
        this.decoder = decoder;
    }

    public void restart()
    {
        if (decoder == null) return;
        decoder.setRange(start, end);
        decoder.restart();
    }

    public void seekTo(long positionMs)
    {
        if (decoder != null) decoder.seekTo(positionMs);
    }

    public AudioChunk read() throws WavFileException, IOException
    {
        return decoder.read();
    }

    /** Drops the decoder; the reader opens or shares one again on the next open. */
    public void reset()
    {
        decoder = null;
    }
}
