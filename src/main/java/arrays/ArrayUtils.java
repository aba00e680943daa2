/*
 * Static helpers that copy int ranges, sum int arrays and read object arrays with a bounds check.
 */
package arrays;

/** Small array helpers. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Copies src[start, end) into dst from destOffset on. */
    public static void copyRange(int destOffset, int start, int[] src, int[] dst, int end) {
        // end - start is the element count, so a negative count or a range past either array makes
        // arraycopy throw.
        System.arraycopy(src, start, dst, destOffset, end - start);
    }

    public static int sum(int[] values) {
        int total = 0;
        for (int v : values) {
            total += v;
        }
        return total;
    }

    public static <T> T getOrNull(T[] array, int index) {
        return index >= 0 && index < array.length ? array[index] : null;
    }
}
