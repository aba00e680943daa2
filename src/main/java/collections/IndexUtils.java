package collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List helpers: a mutable list of an array's items, and the last index of a list. */
public final class IndexUtils {
    private IndexUtils() {
    }

    public static <T> ArrayList<T> listOf(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> ArrayList<T> asList(T[] items) {
        return listOf(items);
    }

    public static int lastIndex(List<?> list) {
        return list.size() - 1;
    }
}
