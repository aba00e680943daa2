/*
 * Joins two strings; a null on either side appears as the text null.
 */
package strings;

/** String helpers. */
public final class Texts
{
    private Texts()
    {
    }

    public static String concat(String a, String b)
    {
        return String.valueOf(a) + b;
    }
}
