package app.cache;

import app.core.MathUtils;
import app.diskcache.CacheConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes one server response into the music cache (kind 0 of the merged DispatchRunnable): the
 * text goes to <cache dir>/<key hash>.cache, replacing an older copy, while the cache is writable;
 * writing stops once the cache holds 20 MiB.
 */
public final class CacheWriteTask implements Runnable {
    public final String key;
    public final String text;

    public CacheWriteTask(String key, String text) {
        this.key = key;
        this.text = text;
    }

    @Override
    public void run() {
        CacheConfig cacheConfig = CacheHolder.INSTANCE.cache;
        if (cacheConfig == null || !cacheConfig.writable) {
            return;
        }
        File file = new File(cacheConfig.dir, MathUtils.cacheKey(key) + ".cache");
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long oldLength = file.length();
        try (FileWriter fw = new FileWriter(file, false)) {
            fw.write(text);
        } catch (IOException e) {
            return;
        }
        cacheConfig.totalSize += file.length() - oldLength;
        cacheConfig.writable = cacheConfig.totalSize < 20971520L;
    }
}
