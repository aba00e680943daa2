/*
 * Compares values with CoroutineScopeHelper.compareValues; type 0 reads ComparableEntry.value, any
 * other type reads ComparableItem.value.
 */
package util;

import java.util.Comparator;

public final class FieldComparator implements Comparator {
    // Selects which element class the comparator reads its value from
    public final int type;

    public FieldComparator(int type) {
        this.type = type;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Elements of the wrong class for the chosen type fail their cast with ClassCastException.
        switch (this.type) {
            case 0:
                return CoroutineScopeHelper.compareValues(((ComparableEntry) obj).value, ((ComparableEntry) obj2).value);
            default:
                return CoroutineScopeHelper.compareValues(((ComparableItem) obj).value, ((ComparableItem) obj2).value);
        }
    }
}
