package network;

import java.util.LinkedHashMap;

/** Results of the connectivity pings by host name. */
public final class PingResults
{
    public static final LinkedHashMap results = new LinkedHashMap();

    private PingResults()
    {
    }
}
