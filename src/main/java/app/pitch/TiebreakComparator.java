/*
 * Comparator that defers to a primary comparator and, only when that returns 0, casts both
 * arguments to RawNote and breaks the tie on a field chosen by mode.
 */
package app.pitch;


import util.CoroutineScopeHelper;

import java.util.Comparator;

public final class TiebreakComparator implements Comparator {

    /**
     * Modes 0, 1 and any unlisted value break ties on endMs ascending; 2 on amplitude descending;
     * 3 on startMs ascending.
     */
    public final int mode;

    public final Comparator primaryComparator;

    public TiebreakComparator(Comparator primaryComparator, int mode) {
        this.mode = mode;
        this.primaryComparator = primaryComparator;
    }

    @Override
    public int compare(Object first, Object second) {
        int result;
        switch (this.mode) {
            case 0:
                result = this.primaryComparator.compare(first, second);
                // Arguments are cast only on a tie, so objects that are not RawNote fail only when
                // the primary comparator returns 0.
                return result == 0 ? CoroutineScopeHelper.compareValues(Long.valueOf(((RawNote) first).endMs), Long.valueOf(((RawNote) second).endMs)) : result;
            case 1:
                result = this.primaryComparator.compare(first, second);
                return result == 0 ? CoroutineScopeHelper.compareValues(Long.valueOf(((RawNote) first).endMs), Long.valueOf(((RawNote) second).endMs)) : result;
            case 2:
                result = this.primaryComparator.compare(first, second);
                // The arguments are swapped here, so the higher amplitude sorts first.
                return result == 0 ? CoroutineScopeHelper.compareValues(Float.valueOf(((RawNote) second).amplitude), Float.valueOf(((RawNote) first).amplitude)) : result;
            case 3:
                result = this.primaryComparator.compare(first, second);
                return result == 0 ? CoroutineScopeHelper.compareValues(Long.valueOf(((RawNote) first).startMs), Long.valueOf(((RawNote) second).startMs)) : result;
            default:
                result = this.primaryComparator.compare(first, second);
                return result == 0 ? CoroutineScopeHelper.compareValues(Long.valueOf(((RawNote) first).endMs), Long.valueOf(((RawNote) second).endMs)) : result;
        }
    }
}
