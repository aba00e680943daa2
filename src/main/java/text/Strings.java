package text;

import java.util.List;

/**
 * Small string-building helpers shared across the app: joining, finishing a StringBuilder with a
 * value and a suffix, hash folding and picking from the end of a list.
 */
public final class Strings {
    private Strings() {
    }

    /** All parts joined in order; null parts read "null". */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** Appends value then suffix to sb and returns the whole text. */
    public static String concat(Object value, String suffix, StringBuilder sb) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendAndBuild(Object value, String suffix, StringBuilder sb) {
        return concat(value, suffix, sb);
    }

    public static String appendToString(Object value, String suffix, StringBuilder sb) {
        return concat(value, suffix, sb);
    }

    public static String appendAndToString(Object value, String suffix, StringBuilder sb) {
        return concat(value, suffix, sb);
    }

    public static String appendLastAndBuild(Object value, String suffix, StringBuilder sb) {
        return concat(value, suffix, sb);
    }

    public static String join(Object value, String suffix, StringBuilder sb) {
        return concat(value, suffix, sb);
    }

    public static String concatIndexed(Object value, String suffix, StringBuilder sb) {
        return concat(value, suffix, sb);
    }

    /** Appends value then suffix to sb (a builder that already holds the prefix) and returns the text. */
    public static String joinWithId(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendFlag(StringBuilder sb, boolean flag, String suffix) {
        return sb.append(flag).append(suffix).toString();
    }

    /** Appends a, separator, b, tail to sb, e.g. "300|300[a2]". */
    public static StringBuilder appendAll(StringBuilder sb, Object a, String separator, Object b, String tail) {
        return sb.append(a).append(separator).append(b).append(tail);
    }

    public static StringBuilder appendDelayFilter(StringBuilder sb, Object a, String separator, Object b, String tail) {
        return appendAll(sb, a, separator, b, tail);
    }

    public static StringBuilder appendPairs(StringBuilder sb, Object a, String separator, Object b, String tail) {
        return appendAll(sb, a, separator, b, tail);
    }

    public static String prefixed(String prefix, String text) {
        return prefix + text;
    }

    public static String combine(String first, String second) {
        return first + second;
    }

    /** One step of a data-class hash: (hash + hash of value) * multiplier. */
    public static int mixLong(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    /** The item fromEnd places from the end of the list (1 = the last one). */
    public static Object getItem(int fromEnd, List list) {
        return list.get(list.size() - fromEnd);
    }

    public static Object pick(int fromEnd, List list) {
        return getItem(fromEnd, list);
    }
}
