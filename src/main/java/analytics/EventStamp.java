package analytics;

/** When an analytics event happened: wall-clock time and playback position in ms. */
public final class EventStamp
{
    public final long realtimeMs;
    public final long positionMs;

    public EventStamp(long realtimeMs, long positionMs)
    {
        this.realtimeMs = realtimeMs;
        this.positionMs = positionMs;
    }
}
