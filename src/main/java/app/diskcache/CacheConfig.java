package app.diskcache;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * A disk cache folder and the bytes it holds. directory and dir name the folder (set both with
 * the constructor); totalSize counts the bytes, withinLimit/writable say whether more may be
 * written.
 */
public final class CacheConfig {
    public File directory;
    public File dir;
    public long totalSize;
    public boolean withinLimit = true;
    public boolean writable = true;

    public CacheConfig() {
    }

    /** The folder (created when missing) with the size of the files already in it; limit in bytes. */
    public CacheConfig(File folder, long limit) {
        this.directory = folder;
        this.dir = folder;
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                totalSize += f.length();
            }
        }
        withinLimit = totalSize < limit;
        writable = withinLimit;
    }

    /** The file name a URL is cached under: the MD5 of the URL in hex. */
    public static String cacheFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(url).hashCode());
        }
    }
}
