package app.util;

import java.util.List;

/** Picks from lists: counted from the end, or by index with null when out of range. */
public final class ListUtils {
    private ListUtils() {
    }

    /** The item fromEnd places from the end (1 = the last one). */
    public static Object get(int fromEnd, List list) {
        return list.get(list.size() - fromEnd);
    }

    public static Object getOrNull(int index, List list) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
