package app.scheduling;

/** Identifies one piece of scheduled work whose run may be given a time limit. */
public final class SchedulerToken
{
    public final String workId;

    public SchedulerToken(String workId)
    {
        this.workId = workId;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof SchedulerToken && ((SchedulerToken) o).workId.equals(workId);
    }

    @Override
    public int hashCode()
    {
        return workId.hashCode();
    }
}
