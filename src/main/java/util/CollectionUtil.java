package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /** A copy to iterate while the original may change. */
    public static List snapshot(Collection items) {
        return new ArrayList(items);
    }
}
