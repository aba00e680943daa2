package sparse;

import androidx.collection.LongSparseArray;

/** Values by long key (the task id), kept in key order. */
public final class LongSparseMap extends LongSparseArray<Object> {

    public LongSparseMap() {
        super();
    }

    public LongSparseMap(int initialCapacity) {
        super(initialCapacity);
    }
}
