/*
 * Iterates ints from first towards last by step. hasMore records whether a value remains and next
 * holds the value to hand out. nextInt returns next and advances it, and clears hasMore once the
 * value equal to end has been returned. The Iterator next boxes the value from nextInt.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator, K4.a_2 {

    public final int step;
    public final int end;
    public boolean hasMore;
    public int next;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean hasMore = false;
        // A zero step takes the descending test: (3, 3, 0) yields 3 once, while (5, 1, 1) starts
        // empty.
        if (step > 0 ? first <= last : first >= last) {
            hasMore = true;
        }
        this.hasMore = hasMore;
        // An empty range parks next on last, so the first nextInt meets end with hasMore false and
        // throws.
        this.next = hasMore ? first : last;
    }

    public final int nextInt() {
        int current = next;
        // Iteration stops only on the value equal to end. For (1, 5, 2) it returns 1, then 3, then
        // 5, and then clears hasMore, so a fourth call throws.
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
    public final boolean hasNext() {
        return hasMore;
    }

    @Override
    public final Object next() {
        return nextInt();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
