/*
 * Lazily maps a MappedSequence. The source iterator is taken once at construction and hasNext
 * defers to it. next runs owner.transform on each element as it is pulled, so each call invokes
 * the transform once, and remove always throws.
 */
package app.task4;

import java.util.Iterator;

import markers.ReadOnlyMarker;

/**
 * Iterator backing {@link MappedSequence}.
 */
public final class MappingIterator implements Iterator, ReadOnlyMarker {

    public final MappedSequence owner;
    public final Iterator iterator;

    public MappingIterator(MappedSequence mappedSequence) {
        this.owner = mappedSequence;
        this.iterator = mappedSequence.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return owner.transform.invoke(iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
