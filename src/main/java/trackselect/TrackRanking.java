package trackselect;

import com.google.common.collect.Ordering;

/** Orderings used to rank tracks. */
public final class TrackRanking
{
    /** Natural order of values; -1 (unknown) sorts like any other value. */
    public static final Ordering<Integer> VALUE_ORDERING = Ordering.natural();

    private TrackRanking()
    {
    }
}
