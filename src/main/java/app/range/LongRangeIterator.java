/*
 * Iterates longs from first towards last by step and hands each value out boxed through next.
 * hasMore says whether a value remains and next holds it. Returning the value equal to end clears
 * hasMore, and a call after that throws NoSuchElementException.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LongRangeIterator implements Iterator, K4.a_2 {

    public final long step;
    public final long end;
    public boolean hasMore;
    public long next;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.end = last;
        boolean hasMore = false;
        // The range is non-empty when a positive step has first at or below last, or a step of
        // zero or less has first at or above it. Otherwise next starts on last with hasMore false.
        if (step > 0 ? first <= last : first >= last) {
            hasMore = true;
        }
        this.hasMore = hasMore;
        this.next = hasMore ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return hasMore;
    }

    @Override
    public final Object next() {
        long current = next;
        // For LongRange 2..4 this returns 2, 3 and 4, then clears hasMore, and the next call
        // throws.
        if (current == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }
            hasMore = false;
        } else {
            next = current + step;
        }
        return current;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
