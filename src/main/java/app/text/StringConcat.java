package app.text;

/**
 * Starts a StringBuilder with the given parts, in order.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder begin(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
