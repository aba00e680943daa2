package app.text;

/**
 * Builds short labels by appending a value and a suffix to a builder.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /** "value" + suffix, appended to builder. */
    public static String objectWithSuffix(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** For example 75 and "%" give "75%". */
    public static String intWithSuffix(int value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
