/*
 * Represents an inclusive range of longs from start to last with step 1, which is empty when start
 * is greater than last. Iteration goes through LongRangeIterator. equals, hashCode and toString
 * depend only on start and last, and every empty range equals every other empty range and hashes
 * to -1.
 */
package app.range;

import java.util.Iterator;

public final class LongRange implements Iterable, K4.a_2 {

    public final long start;
    public final long last;
    public final long step;

    public LongRange(long start, long end) {
        this.start = start;
        // When start is not below end, the bounds are kept as given, so (7, 3) gives last 3 and an
        // empty range.
        if (start < end) {
            // Align the last element to the step
            long last = end % 1L;
            long endMod = last < 0 ? last + 1L : last;
            long first = start % 1L;
            long diff = endMod - (first < 0 ? first + 1L : first);
            long offset = diff % 1L;
            if (offset < 0) {
                offset += 1L;
            }
            // With step 1, every % 1L is 0, so offset is 0 and end is unchanged: LongRange(3, 7)
            // keeps last at 7.
            end -= offset;
        }
        this.last = end;
        this.step = 1L;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof LongRange) {
            // Two empty ranges are equal whatever their bounds, so 5..2 equals 9..1. Otherwise
            // start and last must both match.
            if (!isEmpty() || !((LongRange) other).isEmpty()) {
                LongRange range = (LongRange) other;
                if (start != range.start) {
                    return false;
                }
                if (last != range.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        long first = start;
        long end = last;
        // Mixes the high and low halves of each bound, so 0..1 hashes to 31*0 + 1 = 1.
        return (int) (31 * (first ^ (first >>> 32)) + (end ^ (end >>> 32)));
    }

    public final boolean isEmpty() {
        return start > last;
    }

    @Override
    public final Iterator iterator() {
        return new LongRangeIterator(start, last, step);
    }

    @Override
    public final String toString() {
        return start + ".." + last;
    }
}
