package app.buffer;

import V0.f_2;

import app.core2.o_2;

/**
 * c() returns index unless index is -1; then slots must hold an o_2, whose x() supplies the value.
 */
public final class IndexedTable implements f_2 {

    public Object slots;
    public int index;
    public int count;

    public IndexedTable() {
        slots = new IndexedTable[256];
        index = 0;
        count = 0;
    }

    @Override
    public int a() {
        return index;
    }

    @Override
    public int b() {
        return count;
    }

    @Override
    public int c() {
        return index == -1 ? ((o_2) slots).x() : index;
    }

    // Leaves every field at its default value
    public IndexedTable(int ignored) {}
}
