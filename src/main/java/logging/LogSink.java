package logging;

import android.util.Log;

import java.util.ArrayList;

/** Collects log lines and writes them to the Android log on flush. */
public final class LogSink {
    private final String tag;
    private final ArrayList<String> lines = new ArrayList<>();

    public LogSink() {
        this("LogSink");
    }

    public LogSink(String tag) {
        this.tag = tag;
    }

    public synchronized void add(String line) {
        lines.add(line);
    }

    public synchronized void flush() {
        for (String line : lines) {
            Log.i(tag, line);
        }
        lines.clear();
    }
}
