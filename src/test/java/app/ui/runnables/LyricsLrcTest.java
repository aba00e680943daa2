/*
 * Round-trips lines through LrcWriter and LyricsLrcParser and checks the times and texts come back
 * in order.
 */
package app.ui.runnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.lyrics.LrcEntry;
import app.lyrics.LrcWriter;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Lyrics job: lines written as LRC by the lyrics editor are read back by the karaoke parser. */
public class LyricsLrcTest {

    @Test
    public void writtenLrcReadsBackInTimeOrder() {
        List<LrcEntry> lines = Arrays.asList(
                new LrcEntry(1, 1_500, "first line"),
                new LrcEntry(2, 62_340, "second line"),
                new LrcEntry(3, 600_010, "third line"));
        String lrc = LrcWriter.write(lines);
        // Stamps are minutes, seconds and hundredths: 62340 ms is [01:02.34].
        assertTrue(lrc, lrc.startsWith("[00:01.50]first line\n[01:02.34]second line\n"));

        List<LyricsLrcLine> parsed = LyricsLrcParser.INSTANCE.parseLrc(lrc);
        assertEquals(3, parsed.size());
        for (int i = 0; i < 3; i++) {
            // Exact equality holds because every time here is a multiple of 10 ms, which
            // hundredths keep.
            assertEquals(lines.get(i).time, parsed.get(i).timeMs);
            assertEquals(lines.get(i).text, parsed.get(i).getText());
        }
    }
}
