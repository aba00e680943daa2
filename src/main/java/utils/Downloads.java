package utils;

import java.util.HashMap;

/** The running download jobs by key. */
public final class Downloads
{
    public static final Downloads INSTANCE = new Downloads();

    public final HashMap jobs = new HashMap();

    private Downloads()
    {
    }
}
