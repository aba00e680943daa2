package app.download2;

import android.util.SparseArray;

import java.util.Map;

/**
 * The split service's task calls: prepare and create each POST the signed parameters and report
 * to the listener under the returned call id. callTasks holds a cancellable handle per call id that
 * a caller registered, slotTags a caller's tag per call id.
 */
public final class TaskRegistry
{
    public final NetworkClient client;
    public final SparseArray<Object> callTasks = new SparseArray<>();
    public final SparseArray<Object> slotTags = new SparseArray<>();

    public TaskRegistry(NetworkClient client)
    {
        this.client = client;
    }

    public int prepareTask(String url, Map<String, String> params, DownloadStatusListener listener)
    {
        return client.request(url, params, listener);
    }

    /** tag, when given, is kept in slotTags under the call id. */
    public int createTask(String url, Map<String, String> params, Object tag, DownloadStatusListener listener)
    {
        int id = client.request(url, params, listener);
        if (tag != null) slotTags.put(id, tag);
        return id;
    }
}
