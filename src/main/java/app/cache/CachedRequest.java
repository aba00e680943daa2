/*
 * Base for requests whose JSON answers are cached on disk. request either passes a fresh cached
 * answer to parseData, or sends the request through NetworkClient and stores the cache key under
 * the returned task id. The client reports back through onStart and onFinish, which both move to
 * the main thread. onStart passes a successful answer's data field to onData and hands it, with
 * its key, to CacheWriteTask on a background handler. Subclasses supply the parsing, the success
 * and failure handling, and the cache lifetime; a lifetime of zero or less turns caching off.
 */
package app.cache;

import app.splitter.ContextHelper;

import util.TimeFormat;
import app.diskcache.CacheConfig;
import app.core.MathUtils;
import app.download2.DownloadStatusListener;
import app.download2.NetworkClient;
import audio.util.AppUtils;
import app.core.AppContextHolder;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class CachedRequest implements DownloadStatusListener {
    /**
     * Despite its declared type, this is used as a SparseArray from task id to cache key; a null
     * key means the answer is not cached.
     */
    public Object pendingUrls;

    public CachedRequest(Context context) {
        pendingUrls = ContextHelper.obtain(context);
        // The shared response cache is made with the first request: 20 MiB under cache/music.
        if (CacheHolder.INSTANCE.cache == null && context != null) {
            CacheHolder.INSTANCE.cache = new CacheConfig(new File(context.getCacheDir(), "music"), 20971520L);
        }
    }

    public abstract boolean parseData(String json);

    public abstract void onData(int taskId, String data);

    public abstract void onFailed(int taskId);

    public abstract long getCacheDuration();

    @Override
    public void onStart(int taskId, String result) {
        // The client answers on its own thread; the lists the answer fills are drawn on the main
        // thread, so the answer is handled there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TimeFormat.getMainHandler().post(() -> onStart(taskId, result));
            return;
        }
        try {
            JSONObject data = new JSONObject(result);
            // Only status 0 counts as success; any other status, or any exception while parsing or
            // inside onData, ends in onFailed.
            if (data.getInt("status") == 0) {
                String jsonData = data.getString("data");
                onData(taskId, jsonData);

                SparseArray pendings = (SparseArray) pendingUrls;
                if (pendings != null) {
                    String cacheKey = (String) pendings.get(taskId);
                    if (cacheKey != null) {
                        TimeFormat.getBackgroundHandler().post(new CacheWriteTask(cacheKey, jsonData));
                    }
                }
            } else {
                data.getString("msg");
                onFailed(taskId);
            }
        } catch (Exception e) {
            e.getMessage();
            onFailed(taskId);
        }
    }

    @Override
    public void onFinish(int i, String str) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TimeFormat.getMainHandler().post(() -> onFinish(i, str));
            return;
        }
        onFailed(i);
    }

    public void request(String url, TreeMap<String, String> params) {
                String urlLower = url.toLowerCase();
        // The scheme is checked case-insensitively; any other URL fails at once with task id -8,
        // and nothing is sent.
        if (!urlLower.startsWith("https:") && !urlLower.startsWith("http:")) {
            onFailed(-8);
            return;
        }

        long duration = getCacheDuration();
                String cacheKey = null;

                if (duration > 0) {
                        // The key text is the URL followed by each parameter's key and value.
                        // TreeMap iterates keys in sorted order, so equal parameters always give
                        // equal keys: url "u" with {b=2, a=1} gives "ua1b2".
                        StringBuilder sb = new StringBuilder(url);
            for (String key : params.keySet()) {
                sb.append(key);
                sb.append(params.get(key));
            }
            String cacheInput = sb.toString();

                        CacheConfig cacheConfig = CacheHolder.INSTANCE.cache;
            if (cacheConfig != null) {
                                File dir = cacheConfig.dir;
                String filename = MathUtils.hash(cacheInput);
                File cacheFile = new File(dir, filename + ".cache");
                // A missing file reports 0, so its age counts from the epoch and it falls to the
                // else branch, where the failed delete leaves totalSize unchanged.
                long lastModified = cacheFile.lastModified();

                if (System.currentTimeMillis() - lastModified < duration) {
                    if (cacheFile.exists()) {
                        try {
                            String content;
                            try (FileInputStream fis = new FileInputStream(cacheFile)) {
                                long len = cacheFile.length();
                                StringBuilder result = new StringBuilder();
                                // at least one byte, so an empty file still reaches the end of the stream
                                byte[] buffer = new byte[(int) Math.max(len, 1)];
                                int read;
                                while ((read = fis.read(buffer)) != -1) {
                                    result.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
                                }
                                content = result.toString();
                            }
                            // At this point cacheKey holds the cached answer, not a key; below it
                            // is reset to the key text if that answer is missing or does not
                            // parse.
                            cacheKey = content;
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    long length = cacheFile.length();
                    if (cacheFile.delete()) {
                        cacheConfig.totalSize -= length;
                    }
                }
            }

            // a valid cached response makes the network request unnecessary
            if (cacheKey != null && parseData(cacheKey)) {
                return;
            }
            // Stored under the task id so onStart can cache the fresh answer; with caching off it
            // stays null, and nothing is written.
            cacheKey = cacheInput;
        }

        // Added after the key is built, so vid takes no part in the cache key, and added before
        // signParams so that call sees it with the rest.
        params.put("vid", AppContextHolder.current.vid);
        AppUtils.signParams(params);
        int taskId = NetworkClient.INSTANCE.request(url, params, this);
        if ((SparseArray) pendingUrls == null) {
            pendingUrls = new SparseArray();
        }
        ((SparseArray) pendingUrls).put(taskId, cacheKey);
    }

    public CachedRequest() {
    }
}
