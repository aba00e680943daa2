/*
 * Returns a new ArrayList holding the first collection's items followed by the second iterable's,
 * leaving both unchanged.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Joining lists, as Kotlin's Collection.plus(Iterable) does, into a new ArrayList.
 */
public final class CollectionsKt {
    private CollectionsKt() {
    }

    public static <T> ArrayList<T> plus(Collection<? extends T> first, Iterable<? extends T> second) {
        ArrayList<T> result = new ArrayList<T>(first);
        // A Collection second is appended with addAll; other iterables are walked one item at a
        // time; a null second is skipped, but a null first throws.
        if (second instanceof Collection) {
            result.addAll((Collection<? extends T>) second);
        } else if (second != null) {
            for (T item : second) {
                result.add(item);
            }
        }
        return result;
    }
}
