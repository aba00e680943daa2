/*
 * Checks how LyricsLrcParser turns LRC text and plain text into timed lines.
 */
package app.ui.runnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;

/** The LRC parser's rules: repeated stamps, word timing, fraction digits and untimed text. */
public class LyricsLrcRulesTest {

    @Test
    public void repeatedStampsGiveOneLinePerTimeSortedAndTagsWithoutTextAreDropped() {
        // Traced: the chorus line gives three lines at 30.5, 10 and 20 s; intro gives one; repeat
        // gives two at 10 and 20 s. The ar tag and the unstamped line give none, six in all. Equal
        // times keep input order, chorus before repeat.
        List<LyricsLrcLine> lines = LyricsLrcParser.INSTANCE.parseLrc(
                "[ar:Someone]\n[00:30.5]chorus [00:10][00:20]\n[00:05.123]intro\nno stamp here\n[00:10][00:20]repeat");
        // "[00:30.5]chorus [00:10][00:20]" has one text chunk, so every stamp on it gets that text.
        long[] times = {5_123, 10_000, 10_000, 20_000, 20_000, 30_500};
        // ".5" reads as 500 ms and ".123" as 123 ms, so the digits are a fraction of a second, not
        // hundredths.
        assertEquals(times.length, lines.size());
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], lines.get(i).timeMs);
            assertTrue(lines.get(i).getWords().isEmpty());
        }
        String[] texts = {"intro", "chorus", "repeat", "chorus", "repeat", "chorus"};
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], lines.get(i).getText());
        }
    }

    @Test
    public void wordStampsGiveWordsThatEndAtTheNextStamp() {
        // Word stamps are removed from the text; each word ends where the next word's stamp
        // begins.
        List<LyricsLrcLine> lines = LyricsLrcParser.INSTANCE.parseLrc("[00:01.00]<00:01.00>Hello <00:01.80>world");
        assertEquals(1, lines.size());
        LyricsLrcLine line = lines.get(0);
        assertEquals("Hello world", line.getText());
        List<LyricsWord> words = line.getWords();
        assertEquals(2, words.size());
        assertEquals(1_000, words.get(0).getStartMs());
        assertEquals(1_800, words.get(0).getEndMs());
        assertEquals(1_800, words.get(1).getStartMs());
        // The last word has no next stamp; the parser ends it at 2200, 400 ms after its start.
        assertEquals(2_200, words.get(1).getEndMs());
    }

    @Test
    public void untimedTextIsSpreadWithAtLeastOneSecondPerLine() {
        // CRLF splits like LF, the empty line is skipped and " b " is trimmed: three lines. With
        // 1000 ms over three lines, the one-second floor puts the third at 2 × 1000 = 2000 ms.
        List<LyricsLrcLine> lines = LyricsLrcParser.INSTANCE.parsePlainText("a\r\n\n b \nc", 1_000);
        assertEquals(3, lines.size());
        assertEquals("b", lines.get(1).getText());
        assertEquals(2_000, lines.get(2).timeMs);
        // Whitespace-only input yields no lines at all.
        assertTrue(LyricsLrcParser.INSTANCE.parsePlainText("  \n", 5_000).isEmpty());
    }
}
