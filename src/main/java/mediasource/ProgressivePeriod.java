package mediasource;

import common.SeekInfo;
import metadata.StreamHeaders;

/** A period of a progressive media source, updated when its seek information arrives. */
public class ProgressivePeriod
{
    /** Told when duration or seekability become known. */
    public interface Callback
    {
        void onSourceInfoRefreshed(long durationUs, boolean seekable, boolean live);
    }

    public StreamHeaders headers;
    public SeekInfo seekMap;
    public long durationUs;
    public boolean lengthKnown;
    public boolean live;
    public int dataType;
    public boolean prepared;
    public Callback callback;

    /** Preparation ends once the seek information is known. */
    public void maybeFinishPrepare()
    {
        if (prepared || seekMap == null) return;
        prepared = true;
        if (callback != null) callback.onSourceInfoRefreshed(durationUs, seekMap.isSeekable(), live);
    }
}
