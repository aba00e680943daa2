package app.download2;

import android.util.SparseArray;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client. request() sends a GET (no params) or a form POST and reports, on a
 * background thread, onStart(id, body) for an HTTP success and onFinish(id, message) for any
 * failure; the id it returns is the one the listener gets.
 * The service host stays the code's own; the system property "app.api.host" (e.g.
 * "http://127.0.0.1:8080") replaces the scheme and host of "https://api.service.example" URLs,
 * so a local replacement of the service can answer.
 */
public final class NetworkClient
{
    public static final NetworkClient INSTANCE = new NetworkClient();
    public static final NetworkClient instance = INSTANCE;
    public static final TaskRegistry registry = new TaskRegistry(INSTANCE);

    static final String SERVICE_HOST = "https://api.service.example";

    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Calls still running, by id. */
    public final SparseArray<Call> calls = new SparseArray<>();

    private NetworkClient()
    {
    }

    public static String resolve(String url)
    {
        String host = System.getProperty("app.api.host");
        if (host != null && !host.isEmpty() && url.startsWith(SERVICE_HOST))
        {
            return host + url.substring(SERVICE_HOST.length());
        }
        return url;
    }

    public int request(String url, Map<String, String> params, DownloadStatusListener listener)
    {
        final int id = nextId.getAndIncrement();
        Request.Builder builder;
        try
        {
            builder = new Request.Builder().url(resolve(url));
        }
        catch (IllegalArgumentException e)
        {
            if (listener != null) listener.onFinish(id, e.getMessage());
            return id;
        }
        if (params != null)
        {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet())
            {
                if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
            builder.post(form.build());
        }
        Call call = http.newCall(builder.build());
        synchronized (calls)
        {
            calls.put(id, call);
        }
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call c, IOException e)
            {
                done(id);
                if (listener != null) listener.onFinish(id, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response)
            {
                done(id);
                String body = null;
                try (ResponseBody b = response.body())
                {
                    body = b == null ? "" : b.string();
                }
                catch (IOException e)
                {
                    if (listener != null) listener.onFinish(id, e.getMessage());
                    return;
                }
                if (listener == null) return;
                if (response.isSuccessful())
                {
                    listener.onStart(id, body);
                }
                else
                {
                    listener.onFinish(id, "HTTP " + response.code());
                }
            }
        });
        return id;
    }

    /** Cancels a running call; its listener then gets onFinish. */
    public void cancel(int id)
    {
        Call call;
        synchronized (calls)
        {
            call = calls.get(id);
        }
        if (call != null) call.cancel();
    }

    private void done(int id)
    {
        synchronized (calls)
        {
            calls.remove(id);
        }
    }
}
