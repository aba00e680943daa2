package trackselect;

/** A selectable track with a score; the higher score wins. */
public final class ScoredTrack implements Comparable<ScoredTrack>
{
    public final int score;

    public ScoredTrack(int score)
    {
        this.score = score;
    }

    public int compareWith(ScoredTrack other)
    {
        return Integer.compare(score, other.score);
    }

    @Override
    public int compareTo(ScoredTrack other)
    {
        return compareWith(other);
    }
}
