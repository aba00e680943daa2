package trackselect;

/** A selectable track with a score; the higher score wins. */
public final class ListedTrack
{
    public final int score;

    public ListedTrack(int score)
    {
        this.score = score;
    }

    public int compareWith(ListedTrack other)
    {
        return Integer.compare(score, other.score);
    }
}
