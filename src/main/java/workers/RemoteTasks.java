package workers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/** The server task ids whose results are still polled, and this device's id for the service. */
public final class RemoteTasks
{
    public final HashSet<String> results = new HashSet<>();
    public Object deviceId = UUID.randomUUID().toString();

    public void removeResults(List ids)
    {
        results.removeAll(new ArrayList<Object>(ids));
    }
}
