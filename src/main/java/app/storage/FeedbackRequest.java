/*
 * Sends a feedback form and delivers the server's answer. post gathers the fields on the calling
 * thread, takes a new request id, then runs postMultipart on a fresh worker thread. It reads the
 * JSON status and hands the result to the main looper, where onResponse runs with that id and the
 * exact fields sent. onResponse reads content, category and listener when the answer arrives, not
 * when the post starts, so changing them in between changes the stored Conversation. Subclasses
 * such as FeedSession override onResponse to match answers by id.
 */
package app.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import feedback.FeedbackSdk;
import model.Conversation;

/**
 * Posts a feedback form to the feedback service (FeedbackSdk.baseUrl + path) as a multipart
 * request: the text fields plus the app code and user id, and any picture files. The answer comes
 * back on the main thread: for a new thread ("create_feed") the listener gets the stored
 * Conversation, or null when the post failed.
 */
public class FeedbackRequest {

    private static final String TAG = "FeedbackRequest";
    /**
     * Static, so ids are unique across every instance in the process; the first post gets 1.
     */
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger(1);

    /**
     * Bound to the main looper, so onResponse runs on the main thread whichever thread called
     * post.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ResultCallback listener;
    public String content;
    public int category;
    /** Id of the last post; its answer is delivered with the same id. */
    public int requestId;

    /**
     * Starts the post on a worker thread. params holds String values; files maps a field name to a
     * list of Files.
     */
    public void post(String path, TreeMap params, TreeMap files) {
        final int id = NEXT_REQUEST_ID.getAndIncrement();
        // Each post overwrites this, but every answer still carries the id captured for its own
        // post.
        requestId = id;
        final FeedbackSdk sdk = FeedbackSdk.getInstance();
        final TreeMap<String, String> fields = new TreeMap<>();
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // Values are turned into strings and null becomes an empty string; the TreeMap writes
            // the parts in key order.
            fields.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        // Set after the caller's params, so these replace any app_code or user_id the caller
        // passed.
        if (sdk.appCode != null) fields.put("app_code", sdk.appCode);
        if (sdk.userId != null) fields.put("user_id", sdk.userId);
        // Copies the map but shares its File lists with the caller.
        final TreeMap<String, List<File>> fileFields = files == null ? new TreeMap<>() : new TreeMap<>(files);
        // path is appended as is, so it must bring its own leading separator if baseUrl lacks one.
        final String url = sdk.baseUrl + path;
        new Thread(() -> {
            JSONObject data = null;
            try {
                JSONObject answer = new JSONObject(postMultipart(url, fields, fileFields));
                // A missing status counts as -1, so only an explicit status 0 is success.
                if (answer.optInt("status", -1) == 0) {
                    data = answer.optJSONObject("data");
                    // A success without a data object still gets an empty one, because null would
                    // mean failure to onResponse.
                    if (data == null) data = new JSONObject();
                } else {
                    Log.w(TAG, path + ": " + answer.optString("msg"));
                }
            } catch (Exception e) {
                // Network errors and unparseable bodies alike leave data null.
                Log.w(TAG, path + " failed", e);
            }
            final JSONObject result = data;
            mainHandler.post(() -> onResponse(id, fields, result));
        }, "feedback-post").start();
    }

    /**
     * Main thread. data is the answer's "data" object, or null when the post failed.
     */
    public void onResponse(int id, TreeMap<String, String> fields, JSONObject data) {
        Conversation conversation = null;
        if (data != null) {
            conversation = new Conversation();
            // Without a feed_id the current time in milliseconds becomes the id, e.g.
            // "1700000000000".
            conversation.feedId = data.optString("feed_id", String.valueOf(System.currentTimeMillis()));
            conversation.category = category;
            conversation.content = content;
            conversation.contact = fields.get("contact");
            conversation.createTime = System.currentTimeMillis();
            // A new thread's update time equals its creation time, so it sorts by when it was
            // made.
            conversation.updateTime = conversation.createTime;
            // Written to the feeds folder, where ConversationPresenter.refresh later reads it.
            ConversationPresenter.save(conversation);
        }
        // The listener is called on failure too, with null.
        if (listener != null) {
            listener.onResult(conversation);
        }
    }

    static String postMultipart(String url, TreeMap<String, String> fields, TreeMap<String, List<File>> files) throws IOException {
        String boundary = "----feedback" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each get 30 seconds before an exception.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Closing this stream ends the request body before the response is read.
        try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Keys and values are written unescaped into the part headers and body.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, List<File>> field : files.entrySet()) {
                // Each file in a field's list becomes its own part under the same field name.
                for (File file : field.getValue()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    // Copied in 8 KiB chunks so a large picture is never held whole in memory.
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
            }
            // The closing boundary ends with two dashes after it.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and up read the error stream so the server's JSON message can still be
        // logged; if that stream is null the loop is skipped and an empty body comes back, which
        // then fails JSON parsing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            // Disconnects even when reading the response throws.
            connection.disconnect();
        }
    }
}
