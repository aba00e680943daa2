package common;

/** What a media stream tells about seeking in it. */
public interface SeekInfo
{
    long getDurationUs();

    boolean isSeekable();
}
