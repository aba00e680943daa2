package app.ads2;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Small shared helpers the compiler outlined from many call sites: hash-code steps of value
 * classes ((acc + hash(value)) * multiplier), string building, and local file checks.
 */
public final class HashCombiner {
    private HashCombiner() {
    }

    public static int combine(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    public static int combine(float value, int acc, int multiplier) {
        return (acc + Float.hashCode(value)) * multiplier;
    }

    public static int mixInt(int value, int acc, int multiplier) {
        return (acc + Integer.hashCode(value)) * multiplier;
    }

    public static int mixFloat(float value, int acc, int multiplier) {
        return (acc + Float.hashCode(value)) * multiplier;
    }

    public static int mixBoolean(int acc, int multiplier, boolean value) {
        return (acc + Boolean.hashCode(value)) * multiplier;
    }

    /** prefix followed by value, e.g. concat(3, "csd-") is "csd-3". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }

    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    public static void append(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static String appendAll(StringBuilder sb, Object a, String b, Object c, String d) {
        return sb.append(a).append(b).append(c).append(d).toString();
    }

    /** sb, then separator and value: appendToString(3, ",", "1,2") is "1,2,3". */
    public static String appendToString(int value, String separator, StringBuilder sb) {
        return sb.append(separator).append(value).toString();
    }

    /** first + a + middle + b + last. */
    public static StringBuilder buildString(int a, String first, String middle, int b, String last) {
        return new StringBuilder(first).append(a).append(middle).append(b).append(last);
    }

    public static void addAll(List<String> list, String... values) {
        Collections.addAll(list, values);
    }

    /** Whether path names an existing file. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isValidPath(String path) {
        return exists(path);
    }

    public static boolean isLocalFile(String path) {
        return exists(path);
    }

    public static boolean isSupported(String path) {
        return exists(path);
    }

    /** Whether path is a media file with an audio track, as the media retriever reads it. */
    public static boolean isSupportedFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        } catch (Exception e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
