package ordering;

/** An entry sorted by its key's order. */
public final class OrderedEntry
{
    public final Key key;

    public OrderedEntry(Key key)
    {
        this.key = key;
    }

    /** The sort key. */
    public static final class Key
    {
        public final int order;

        public Key(int order)
        {
            this.order = order;
        }
    }
}
