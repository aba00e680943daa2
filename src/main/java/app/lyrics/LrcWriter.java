package app.lyrics;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes lyrics lines as LRC text, one "[mm:ss.xx]text" line each, in list order. counter (also
 * called sequence) hands out the entries' ids.
 */
public final class LrcWriter {
    public static final AtomicLong counter = new AtomicLong();
    public static final AtomicLong sequence = counter;

    private LrcWriter() {
    }

    public static String write(List<? extends LrcEntry> lines) {
        StringBuilder sb = new StringBuilder();
        if (lines == null) {
            return "";
        }
        for (LrcEntry line : lines) {
            long ms = Math.max(0L, line.time);
            long minutes = ms / 60000L;
            long seconds = (ms / 1000L) % 60L;
            long hundredths = (ms % 1000L) / 10L;
            sb.append(String.format(Locale.US, "[%02d:%02d.%02d]", minutes, seconds, hundredths));
            sb.append(line.text == null ? "" : line.text);
            sb.append('\n');
        }
        return sb.toString();
    }
}
