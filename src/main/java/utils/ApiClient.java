package utils;

import java.util.Map;

import app.download2.DownloadStatusListener;
import app.download2.NetworkClient;

/** Posts signed requests to the split service; the listener may be given as the 3rd or 4th argument. */
public final class ApiClient
{
    public int request(String url, Map<String, String> params, DownloadStatusListener listener, DownloadStatusListener fallback)
    {
        return NetworkClient.INSTANCE.request(url, params, listener != null ? listener : fallback);
    }
}
