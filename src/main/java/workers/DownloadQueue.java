package workers;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** Stem downloads waiting or running, by task id and by download key. */
public final class DownloadQueue
{
    public final LinkedHashMap entries = new LinkedHashMap();
    public final HashMap keysById = new HashMap();
    public final HashMap active = new HashMap();
    public final HashMap pending = new LinkedHashMap();

    /** Starts the next waiting download when none is running. */
    public void update()
    {
        if (!active.isEmpty() || pending.isEmpty()) return;
        Object key = pending.keySet().iterator().next();
        active.put(key, pending.remove(key));
    }
}
