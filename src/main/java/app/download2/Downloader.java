/*
 * Runs resumable HTTP downloads over OkHttp, with all state keyed by URL in two shared maps.
 * startDownload stores the URL's callback and, if no call for that URL is already in flight,
 * stores and enqueues a new call. onEvent then routes progress, error, cancel and completion
 * events back to the stored callback, and removes the entries when a download is cancelled or
 * completed. postDownloadKey wraps a URL in a record and hands it to TimeFormat.postEvent with
 * event type 1, which onEvent treats as cancellation.
 */
package app.download2;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import util.TimeFormat;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class Downloader implements TaskEventListener {
    /**
     * Callbacks keyed by URL. The raw map means every read is cast to DownloadCallback.
     */
    public final HashMap callbacks = new HashMap();
    /**
     * In-flight calls keyed by URL. A URL present here is not enqueued again by startDownload.
     */
    public final HashMap calls = new HashMap();
    public final OkHttpClient client;

    public Downloader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Because the unit is seconds, both the connect and read timeouts come to 6000 seconds.
        builder.connectTimeout(6000L, unit);
        builder.readTimeout(6000L, unit);
        client = builder.build();
    }

    public static final void postDownloadKey(Downloader downloader, String target, String str2) {
        DownloadRecord record = new DownloadRecord();
        record.url = target;
        TimeFormat.postEvent(downloader, 1, record);
    }

    public static final String getUrlExtension(String url) {

        String substring = "";
        if (url != null) {
            int lastIndexOf = url.lastIndexOf(".");
            // With no dot anywhere, the empty default is returned.
            if (lastIndexOf != -1) {
                int lastIndexOf2 = url.lastIndexOf("?");

                // Without a query, everything from the last dot to the end is the extension.
                if(lastIndexOf2 == -1){
                    substring = url.substring(lastIndexOf);
                }else {
                    // The extension is the path's: the last dot before the query.
                    int pathDot = url.lastIndexOf(".", lastIndexOf2);
                    if (pathDot != -1) {
                        substring = url.substring(pathDot, lastIndexOf2);
                    }
                }
            }
        }
        return substring;
    }

    // Event types: 0 progress, 1 cancelled, 2 completed, 3 error
    @Override
    public final void onEvent(int type, Object rawData, int num1, int num2) {
        // Progress and error events carry the URL as a plain string, while cancel and completion
        // events carry a DownloadRecord. The four branches test type in the order 0, 3, 1, 2.
        HashMap hashMap = this.calls;
        HashMap hashMap2 = this.callbacks;
        String uri;

        Object baseCall;
        if (type == 0) {
            uri = (String) rawData;
            baseCall = (DownloadCallback) hashMap2.get(uri);
            // With no listener, both entries for the URL are dropped, so a later startDownload for
            // it enqueues afresh.
            if (baseCall == null) {
                hashMap.remove(uri);
                hashMap2.remove(uri);
            } else {
                ((DownloadCallback) baseCall).onProgress(num1, num2, uri);
            }
        } else if (3 == type) {
            uri = (String) rawData;
            // An error passes num2 as the code. When a callback exists, the URL's call entry
            // stays, so startDownload will not enqueue that URL again until a cancel or completion
            // event removes it.
            baseCall = (DownloadCallback) hashMap2.get(uri);
            if (baseCall == null) {
                hashMap.remove(uri);
                hashMap2.remove(uri);
            } else {
                ((DownloadCallback) baseCall).onError(num2, uri);
            }
        } else if (1 == type) {
            // Payloads of any other type are ignored.
            if (rawData instanceof DownloadRecord) {
                DownloadRecord record = (DownloadRecord) rawData;

                // Removing the call entry lets a new startDownload for this URL enqueue again.
                hashMap.remove(record.url);
                DownloadCallback callback = (DownloadCallback) hashMap2.remove(record.url);
                if (callback != null) {
                    uri = record.url;
                    callback.onCancelled(uri);
                }
            }
        } else if (2 == type) {
            if (rawData instanceof DownloadRecord) {
                DownloadRecord record = (DownloadRecord) rawData;
                // The callback is removed before it is notified, so a repeated completion event
                // finds none and does nothing.
                DownloadCallback callback = (DownloadCallback) hashMap2.remove(record.url);
                if (callback != null) {
                    uri = record.url;
                    callback.onComplete(record.file, uri);
                }
                hashMap.remove(record.url);
            }
        }
    }

    /**
     * Resumes from the length already on disk. For example, a 4096-byte file sends "bytes=4096-",
     * and a missing file starts at 0. The offset, both files and this downloader are handed to the
     * response handler.
     */
    public final void startDownload(String url, File file, File file2, DownloadCallback downloadCallback) {
        // Resume from the bytes already written to the file
        long availableLength = file.exists() ? file.length() : 0;
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // HTTP header names are case-insensitive, so "RANGE" works as the standard Range header.
        requestBuilder.addHeader("RANGE", "bytes=" + availableLength + "-");
        Request build = requestBuilder.build();
        // A client derived from the shared one keeps its timeouts and connection pool.
        OkHttpClient.Builder builder = this.client.newBuilder();
        OkHttpClient client = builder.build();

        Call download = client.newCall(build);
        // The callback is stored before the duplicate check, so a repeat request for a running URL
        // only changes who is notified. The Call built for that repeat is never enqueued.
        this.callbacks.put(url, downloadCallback);
        if (calls.containsKey(url)) {
            return;
        }
        this.calls.put(url, download);
        download.enqueue(new app.download.DownloadCallback(this, url, availableLength, file, file2));
    }

}
