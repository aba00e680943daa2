/*
 * Holds a source sequence and a count and rejects a negative count with IllegalArgumentException
 * when built, while zero is allowed. Each iterator() call returns a new TakeIterator over this
 * object.
 */
package app.task4;

import java.util.Iterator;

/**
 * Sequence wrapping another sequence together with a non-negative count.
 */
public final class TakeSequence implements ElementSequence {

    public final ElementSequence source;
    public final int count;

    public TakeSequence(ElementSequence sequence, int count) {
        this.source = sequence;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + '.').toString());
        }
    }

    @Override
    public final Iterator iterator() {
        return new TakeIterator(this);
    }
}
