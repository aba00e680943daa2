/*
 * Serves two unrelated jobs, chosen by kind. Kind 0 is the shared instance from getInstance. It
 * keeps a map from string keys to the latest recorded time, loads it from the timeMap file on what
 * 1 and rewrites the whole file on what 2. Kind 1 is built around an activity: onActivityResult
 * sends a picked picture's Uri as what 1, and that branch copies it into the app's pictures folder
 * and passes the new path on as what 2 to a SourceListener. Each request adds this object to
 * TimeFormat.pendingListeners and sends a message to TimeFormat's handler.
 */
package app.storage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.dorvirix.feedbacklib.activity.BaseActivity;

import util.TimeFormat;
import app.download2.TaskEventListener;
import app.files.AppStorage;
import media.listeners.SourceListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StorageHelper implements TaskEventListener {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully set up helper.
     */
    public static volatile StorageHelper instance;

    /**
     * Set by the constructor: 0 for the no-argument one, 1 for the activity one; onEvent switches
     * on it.
     */
    public final int kind;

    // kind 0: the saved time map; kind 1: the activity used to read picked pictures
    public Object data;
    // kind 0: whether the time map has been loaded; kind 1: the listener for copied pictures
    public Object extra;
    // kind 1: the screen that opens the picture picker, and who is told of each copied picture
    public Object host;
    /**
     * Kind 1: the SourceListener given the path of each copied picture; when it is null, the path
     * is dropped.
     */
    public Object listener;

    public static StorageHelper getInstance() {
        // The unlocked test skips the lock once the helper exists, and the second test inside the
        // lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (StorageHelper.class) {
                if (instance == null) {
                    StorageHelper helper = new StorageHelper();

                    // The loaded flag starts false, so recordTime ignores calls until the what 1
                    // load has run.
                    helper.extra = new AtomicBoolean(false);

                    if (TimeFormat.pendingListeners == null) {
                        TimeFormat.pendingListeners = new Vector<>();
                    }
                    TimeFormat.pendingListeners.add(helper);
                    // Message 1 asks for the map to be loaded; the instance is published right
                    // after, before that load completes.
                    TimeFormat.getHandler().sendEmptyMessage(1);
                    instance = helper;
                }
            }
        }
        return instance;
    }

    public StorageHelper() {
        this.kind = 0;
    }

    /**
     * The activity is stored in both data and host; data supplies the ContentResolver used for the
     * copy.
     */
    public StorageHelper(BaseActivity entity) {
        this.kind = 1;
        data = entity;
        host = entity;
    }

    @Override // app.download2.TaskEventListener
    public final void onEvent(int what, Object payload, int arg1, int arg2) {
        switch (kind) {
            case 1: {
                // Kind 1: what 1 copies a picked picture, what 2 passes a copied path to the
                // listener, and any other value does nothing.
                if (what != 1) {
                    if (what == 2) {
                        SourceListener sourceListener = (SourceListener) listener;
                        if (sourceListener != null) {
                            sourceListener.onSource((String) payload);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Files go under pictures in the app root, each named by the current time in
                // milliseconds.
                File file = new File(AppStorage.getInstance().getRootDir(), "pictures/" + System.currentTimeMillis() + ".jpg");
                File parentFile = file.getParentFile();
                // The copy is dropped if the file has no parent folder or the folder cannot be
                // created.
                if (parentFile == null || (!parentFile.exists() && !parentFile.mkdirs() && !parentFile.mkdirs())) {
                    return;
                }
                Uri uri = (Uri) payload;
                ContentResolver contentResolver = ((BaseActivity) data).getContentResolver();
                try {
                    InputStream openInputStream = contentResolver.openInputStream(uri);
                    if (openInputStream == null) {
                        return;
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    // The stream is copied in 512 KB chunks until read returns -1.
                    byte[] buffer = new byte[512 * 1024];
                    while (true) {
                        int read = openInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        bufferedOutputStream.write(buffer, 0, read);
                    }
                    bufferedOutputStream.flush();
                    fileOutputStream.close();
                    bufferedOutputStream.close();
                    openInputStream.close();
                    // The new path goes to TimeFormat.dispatch with what 2, the value whose branch
                    // above hands a path to the listener.
                    TimeFormat.dispatch(this, 2, file.getAbsolutePath());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            default: {
                // Kind 0: what 1 loads the map, what 2 saves it, and any other value does nothing.
                if (what != 1) {
                    if (what == 2) {
                        // The save holds the class lock, the same lock getInstance uses.
                        synchronized (StorageHelper.class) {
                            Iterator it = ((HashMap) data).entrySet().iterator();
                            // An empty map writes nothing, so the file keeps its old contents.
                            if (it.hasNext()) {
                                StringBuilder sb = new StringBuilder();
                                while (true) {
                                    Map.Entry entry = (Map.Entry) it.next();
                                    String key = (String) entry.getKey();
                                    Long value = (Long) entry.getValue();
                                    // Entries are written as key:value joined by commas, for
                                    // example a:1200,b:300; the format relies on keys containing
                                    // no ',' or ':'.
                                    sb.append(key);
                                    sb.append(":");
                                    sb.append(value);
                                    if (!it.hasNext()) break;
                                    sb.append(",");
                                }
                                File mapFile = new File(AppStorage.getInstance().getRootDir(), "timeMap");
                                String content = sb.toString();
                                try {
                                    // Opening with false overwrites the file, so each save
                                    // replaces the whole map; write failures are ignored.
                                    FileOutputStream outputStream = new FileOutputStream(mapFile, false);
                                    outputStream.write(content.getBytes());
                                    outputStream.close();
                                } catch (Exception ignored) {
                                }
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                File mapFile = new File(AppStorage.getInstance().getRootDir(), "timeMap");
                boolean exists = mapFile.exists();
                if (!exists) {
                    // With no file the map is null; recordTime creates it on first use.
                    data = null;
                } else {
                    String s = "";

                    if (mapFile.exists()) {
                        try {
                            FileInputStream fileInputStream = new FileInputStream(mapFile);
                            StringBuilder builder = new StringBuilder();
                            // The file is read in 1 KB chunks into one string; a read error leaves
                            // s empty.
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = fileInputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                builder.append(new String(buffer, 0, read));
                            }
                            s = builder.toString();
                        } catch (Exception ignored) {
                        }
                    }

                    // An empty or unreadable file leaves data as it was. Otherwise the what 2
                    // format is parsed: a:1200,b:300 gives {a=1200, b=300}. Entries that do not
                    // split into exactly two parts are skipped, and a value that is not a long is
                    // logged and skipped.
                    if (!TextUtils.isEmpty(s)) {
                        String[] entries = s.split(",");
                        if (entries.length != 0) {
                            data = new HashMap<>();
                            int length = entries.length;
                            for (int index = 0; index < length; index++) {
                                String[] pair = entries[index].split(":");
                                if (pair.length == 2) {
                                    try {
                                        ((HashMap) data).put(pair[0], Long.parseLong(pair[1]));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                ((AtomicBoolean) extra).set(true);
                return;
            }
        }
    }

    /**
     * Only a successful result for request code 2 that carries a Uri is handled; the what 1 branch
     * of onEvent does the copy.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || requestCode != 2 || data == null) {
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        if (TimeFormat.pendingListeners == null) {
            TimeFormat.pendingListeners = new Vector<>();
        }
        TimeFormat.pendingListeners.add(this);
        // The Uri becomes the message's object, matching the payload that the what 1 branch casts
        // to Uri.
        Message.obtain(TimeFormat.getHandler(), 1, uri).sendToTarget();
    }

    /**
     * Keeps the latest time for each key. A time is stored only when the key is new or the time is
     * larger, and each stored change requests a full save with message 2. Example: with 500
     * stored, recording 500 or 400 does nothing, while 600 replaces it.
     */
    public void recordTime(String key, long time) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Calls made before the what 1 load sets the flag are dropped; only getInstance gives
        // extra this flag.
        if (!((AtomicBoolean) this.extra).get()) {
            return;
        }
        if (((HashMap) data) == null) {
            data = new HashMap<>();
        }
        boolean newer = true;
        Long stored = (Long) ((HashMap) data).get(key);
        if (stored != null && time <= stored) {
            newer = false;
        }
        if (newer) {
            ((HashMap) data).put(key, time);
            if (TimeFormat.pendingListeners == null) {
                TimeFormat.pendingListeners = new Vector<>();
            }
            TimeFormat.pendingListeners.add(this);
            TimeFormat.getHandler().sendEmptyMessage(2);
        }
    }
}
