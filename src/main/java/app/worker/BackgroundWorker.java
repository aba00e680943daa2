/*
 * Runs one of two jobs on its own thread, chosen by kind in the constructor. Kind 0 fetches an
 * image by URL: it uses the cached disk file if that file is fresh, otherwise downloads it, then
 * decodes it, puts the bitmap in the memory cache and hands it to the PushHolder. Kind 1 reads a
 * stream line by line and collects the lines that contain the app's package name. The untyped
 * fields are cast in run according to kind.
 */
package app.worker;

import app.core.TaskHelper;

import app.push2.PushHolder;

import app.diskcache.CacheConfig;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lansosdk.videoeditor.LanSongLogCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.cache.BitmapLruCache;

public final class BackgroundWorker extends Thread {
    public final int kind;
    public final Object input;
    public final Object source;
    /**
     * Holds a PushHolder for kind 0 and an ArrayList for kind 1. The two-argument constructor
     * leaves it null, so matching lines are read but dropped.
     */
    public Object listener;

    public BackgroundWorker(TaskHelper taskHelper, String str, PushHolder pushHolder) {
        this.kind = 0;
        this.source = taskHelper;
        this.input = str;
        this.listener = pushHolder;
    }

    public BackgroundWorker(LanSongLogCollector logCollector, InputStream inputStream) {
        this.kind = 1;
        this.source = logCollector;
        this.input = inputStream;
    }

    public BackgroundWorker(LanSongLogCollector logCollector, InputStream inputStream, ArrayList arrayList) {
        this.kind = 1;
        this.source = logCollector;
        this.input = inputStream;
        this.listener = arrayList;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TaskHelper taskHelper = (TaskHelper) this.source;
                String str = (String) this.input;
                // A cache file that does not exist has lastModified 0, so it counts as expired,
                // its delete fails, null comes back, and the image is downloaded.
                File cachedFile = resolveExistingDiskFile(taskHelper, str);
                File file = cachedFile != null
                        ? cachedFile
                        : downloadToDisk(taskHelper, str);
                // Stays null when no file was obtained, and decodeFile returns null for data it
                // cannot decode. showNotification then receives null.
                Bitmap decodedBitmap = null;
                if (file != null) {
                    Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ((BitmapLruCache) taskHelper.secondary).put(str, decoded);
                    decodedBitmap = decoded;
                }
                PushHolder pushHolder = (PushHolder) this.listener;
                if (pushHolder != null) {
                    pushHolder.showNotification(decodedBitmap);
                    return;
                }
                return;
            default:
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader((InputStream) this.input));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        // Reading ends at end of stream; lines that do not contain the app's package
                        // name are skipped.
                        if (readLine == null) {
                            return;
                        }
                        if (!readLine.contains(((LanSongLogCollector) this.source).context.getPackageName())) {
                            continue;
                        }
                        ArrayList arrayList = (ArrayList) this.listener;
                        if (arrayList != null) {
                            arrayList.add(readLine);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }

    private File resolveExistingDiskFile(TaskHelper taskHelper, String url) {
        CacheConfig config = (CacheConfig) taskHelper.primary;
        File resolved = new File(config.directory, CacheConfig.cacheFileName(url));
        // cached files expire after five days
        if (System.currentTimeMillis() - resolved.lastModified() >= 432000000L) {
            long length = resolved.length();
            // totalSize is reduced only when the delete succeeds.
            if (resolved.delete()) {
                CacheConfig c = (CacheConfig) taskHelper.primary;
                c.totalSize -= length;
            }
            return null;
        }
        return resolved;
    }

    private File downloadToDisk(TaskHelper taskHelper, String url) {
        CacheConfig config = (CacheConfig) taskHelper.primary;
        File destination = new File(config.directory, CacheConfig.cacheFileName(url));
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.connect();
            // Any status other than 200 returns before the destination file is opened, so no file
            // is created.
            if (conn.getResponseCode() != 200) return null;
            inputStream = conn.getInputStream();
            outputStream = new FileOutputStream(destination);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Both streams are closed and then set to null, so the finally block does not close
            // them again. The catch block also uses them to tell whether a file was opened.
            inputStream.close();
            inputStream = null;
            outputStream.close();
            outputStream = null;
            CacheConfig cc = (CacheConfig) taskHelper.primary;
            // Size is added only while withinLimit is true. For example, 104,000,000 bytes plus a
            // 1,000,000-byte file gives 105,000,000, which is at least 104,857,600, so the flag
            // turns false and later downloads are no longer added.
            if (cc.withinLimit && destination.exists()) {
                cc.totalSize += destination.length();
                // tracking stays on while the cache is below 100 MiB
                cc.withinLimit = cc.totalSize < 104857600L;
            }
            return destination;
        } catch (IOException e) {
            e.printStackTrace();
            // A non-null outputStream here means the file was opened and then a write or close
            // failed, so the partial file is removed. A failure before opening leaves no file.
            if (outputStream != null) {
                destination.delete();
            }
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
