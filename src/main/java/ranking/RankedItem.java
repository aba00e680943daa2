package ranking;

/** An item sorted by rank, highest first. */
public final class RankedItem
{
    public final int rank;

    public RankedItem(int rank)
    {
        this.rank = rank;
    }
}
