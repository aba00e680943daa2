package app.audio;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

/**
 * ffmpeg audio filters for one clip of the multi-track mix: its volume and its fades (seconds).
 */
public final class PcmSegmentExtractor {
    private PcmSegmentExtractor() {
    }

    /** "volume=v[,afade=t=in...][,afade=t=out...]"; the fade-out needs the clip's duration. */
    public static String volumeFilter(String path, float fadeIn, float fadeOut, float volume) {
        StringBuilder filter = new StringBuilder("volume=").append(format(volume));
        if (fadeIn > 0) {
            filter.append(",afade=t=in:st=0:d=").append(format(fadeIn));
        }
        if (fadeOut > 0) {
            double duration = durationSeconds(path);
            if (duration > 0) {
                filter.append(",afade=t=out:st=").append(format(Math.max(0, duration - fadeOut)))
                        .append(":d=").append(format(Math.min(fadeOut, duration)));
            }
        }
        return filter.toString();
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    private static double durationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) / 1000.0;
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
