package ordering;

/** An entry sorted by its time. */
public final class TimedEntry
{
    public final long time;

    public TimedEntry(long time)
    {
        this.time = time;
    }
}
