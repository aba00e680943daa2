package trackselect;

/** A selectable track known by its index in its group. */
public final class IndexedTrack
{
    public final int index;

    public IndexedTrack(int index)
    {
        this.index = index;
    }
}
