package network;

import java.util.LinkedHashMap;

/** Results of the connectivity pings by host name; nothing pings here, so it stays empty. */
public final class PingResults
{
    public static final LinkedHashMap results = new LinkedHashMap();

    private PingResults()
    {
    }
}
