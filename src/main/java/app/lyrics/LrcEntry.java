package app.lyrics;

/** One editable lyrics line: a stable id, its start time in milliseconds and its text. */
public class LrcEntry {
    public final long id;
    public long time;
    public String text;

    public LrcEntry(long id, long time, String text) {
        this.id = id;
        this.time = time;
        this.text = text;
    }

    @Override
    public String toString() {
        return "LrcEntry{id=" + id + ", time=" + time + ", text=" + text + "}";
    }
}
