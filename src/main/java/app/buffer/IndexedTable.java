package app.buffer;

/**
 * A ring buffer of samples: data holds them, index is its capacity and start the next write slot.
 */
public final class IndexedTable {

    public Object data;
    public int index;
    public int start;

    public IndexedTable() {
        data = new IndexedTable[256];
        index = 0;
        start = 0;
    }

    public int a() {
        return index;
    }

    public int b() {
        return start;
    }

    // Leaves every field at its default value
    public IndexedTable(int ignored) {}
}
