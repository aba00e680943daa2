package common;

/** A stream that can only be played from the start. */
public final class UnseekableInfo implements SeekInfo
{
    private final long durationUs;

    public UnseekableInfo(long durationUs)
    {
        this.durationUs = durationUs;
    }

    @Override
    public long getDurationUs()
    {
        return durationUs;
    }

    @Override
    public boolean isSeekable()
    {
        return false;
    }
}
