package util;

/**
 * Null-safe comparison of two values of the same Comparable type, nulls first (Kotlin's
 * compareValues).
 */
public final class CoroutineScopeHelper {

    private CoroutineScopeHelper() {
    }

    public static int compareValues(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }
}
