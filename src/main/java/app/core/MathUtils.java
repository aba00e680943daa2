package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;
import android.util.Base64;
import android.widget.ImageView;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bumptech.glide.Glide;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.media.source.AudioLibrary;
import app.media.source.VideoLibrary;
import vocal.remover.backing.tracks.acapella.extractor.song.maker.R;

/**
 * Small shared helpers: number bounds, digests and keys, preference values, stem icons, image
 * loading and two file dialogs.
 */
public final class MathUtils {
    private MathUtils() {
    }

    // ---------------------------------------------------------------- numbers

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static long clamp(long value, long min, long max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static long atLeast(long value, long min) {
        return Math.max(value, min);
    }

    public static long atMost(long value, long max) {
        return Math.min(value, max);
    }

    /** a / b rounded up, for b > 0. */
    public static long ceilDiv(long a, long b) {
        return -Math.floorDiv(-a, b);
    }

    /** The part of an interpolation step, kept within 0..1. */
    public static double fraction(double value) {
        return clamp(value, 0.0, 1.0);
    }

    /** A position kept within a track of the given length (0 when the length is unknown). */
    public static long wrapPosition(long position, long duration) {
        if (duration <= 0L) {
            return 0L;
        }
        return clamp(position, 0L, duration);
    }

    /** A slider value kept within the slider's range. */
    public static float mapToRange(float value, float from, float to) {
        return clamp(value, from, to);
    }

    /** A number, or a text holding one; anything else gives the default. */
    public static long parseOrDefault(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    // ---------------------------------------------------------------- digests and keys

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        return md5(text);
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String cacheKey(String url) {
        return md5(url);
    }

    /** The cache key of a chord analysis (null stays null). */
    public static String keyOf(String key) {
        return key == null ? null : md5(key);
    }

    /** The preference key under which a track's finished pitch curve is recorded. */
    public static String keyFor(String track) {
        return "curve_" + md5(track);
    }

    /** The key a tracked work item is filed under: the item itself. */
    public static Object idOf(Object workSpec) {
        return workSpec;
    }

    /** AES/CBC/PKCS5 decryption of base64 text with a text key and iv. */
    public static String decryptAES(String key, String iv, String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- ffmpeg

    /**
     * The audio filter of FfmpegProcessor.extractSegment (the editors' fade pass): fade in over the
     * first fadeIn seconds, fade out over the last fadeOut seconds of the input (its length read from
     * the file), and scale the level by volume (1 = unchanged).
     */
    public static String buildFilter(String inputPath, float fadeIn, float fadeOut, float volume) {
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "volume=%.3f", volume));
        if (fadeIn > 0f) {
            sb.append(String.format(Locale.US, ",afade=t=in:st=0:d=%.3f", fadeIn));
        }
        if (fadeOut > 0f) {
            float length = util.TimeFormat.getDurationMs(inputPath) / 1000f;
            sb.append(String.format(Locale.US, ",afade=t=out:st=%.3f:d=%.3f", Math.max(0f, length - fadeOut), fadeOut));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- database

    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(Context context, Class<T> klass, String name) {
        return Room.databaseBuilder(context.getApplicationContext(), klass, name);
    }

    // ---------------------------------------------------------------- preferences

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** A stored value of the default's type, or the default. */
    public static Object get(Context context, String key, Object def) {
        SharedPreferences p = prefs(context);
        if (!p.contains(key)) {
            return def;
        }
        if (def instanceof Boolean) {
            return p.getBoolean(key, (Boolean) def);
        }
        if (def instanceof Integer) {
            return p.getInt(key, (Integer) def);
        }
        if (def instanceof Long) {
            return p.getLong(key, (Long) def);
        }
        if (def instanceof Float) {
            return p.getFloat(key, (Float) def);
        }
        return p.getString(key, def == null ? null : def.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else {
            e.putString(key, value == null ? null : value.toString());
        }
        e.apply();
    }

    public static Object getPref(Context context, String key, Object def) {
        return get(context, key, def);
    }

    public static void putPref(Context context, String key, Object value) {
        put(context, key, value);
    }

    // ---------------------------------------------------------------- stem icons and images

    /** The icon of a stem type (TaskTrack.TYPE_*). */
    public static int stemIcon(int type) {
        switch (type) {
            case 1:
                return R.drawable.ic_stem_vocals;
            case 2:
                return R.drawable.ic_stem_accompaniment;
            case 3:
                return R.drawable.ic_stem_drums;
            case 4:
                return R.drawable.ic_stem_bass;
            case 5:
                return R.drawable.ic_stem_piano;
            default:
                return R.drawable.ic_stem_other;
        }
    }

    public static void applyType(ImageView view, int type) {
        view.setImageResource(stemIcon(type));
    }

    public static void setTrackIcon(ImageView view, int type) {
        view.setImageResource(stemIcon(type));
    }

    public static void setTypeIcon(ImageView view, int type) {
        view.setImageResource(stemIcon(type));
    }

    public static void loadImage(String path, ImageView view) {
        Glide.with(view).load(new File(path)).into(view);
    }

    /** A video frame or picture of the file, the music icon until it loads. */
    public static void loadThumbnail(String path, ImageView view) {
        Glide.with(view).load(new File(path)).placeholder(R.drawable.ic_video_music).into(view);
    }

    // ---------------------------------------------------------------- file dialogs

    /** Asks before deleting the file; a deleted file leaves the libraries and closes the screen. */
    public static Dialog createDeleteDialog(final Activity activity, final String path) {
        if (path == null) {
            return null;
        }
        final File file = new File(path);
        return new AlertDialog.Builder(activity)
                .setMessage(file.getName())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (!file.exists() || file.delete()) {
                        AudioLibrary.INSTANCE.delete(path);
                        VideoLibrary.INSTANCE.delete(path);
                        activity.finish();
                    }
                })
                .create();
    }

    /** Name, folder, length, size and date of the file. */
    public static Dialog createInfoDialog(Activity activity, String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        String text = file.getName() + "\n" + file.getParent() + "\n"
                + util.TimeFormat.formatDuration(util.TimeFormat.getDuration(path)) + "\n"
                + Formatter.formatFileSize(activity, file.length()) + "\n"
                + DateFormat.getDateTimeInstance().format(new Date(file.lastModified()));
        return new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
