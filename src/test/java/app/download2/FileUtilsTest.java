/*
 * Moves a random 1.2 MB file with FileUtils.copyFile and checks by MD5 that the bytes arrive
 * unchanged and that the source is gone. A second move of the now missing source must fail without
 * creating its target, and the folder is then deleted as a whole.
 */
package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Test;

/** Download-finish rules: a finished download is moved to its place intact, checked by MD5; misses fail cleanly. */
public class FileUtilsTest {

    @Test
    public void movingAFileKeepsItsBytesAcrossCopyChunksAndRemovesTheSource() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File part = new File(dir, "song.mp3.part");
        // 1200000 bytes are two full 512000-byte chunks plus a 176000-byte tail, so a final
        // partial chunk is copied too.
        byte[] data = new byte[1_200_000];   // more than two 512000-byte copy chunks
        new Random(7).nextBytes(data);
        Files.write(part.toPath(), data);
        String md5 = FileUtils.getFileMd5(part);
        // 32 characters is the hex length of a 16-byte MD5.
        assertEquals(32, md5.length());

        File target = new File(dir, "song.mp3");
        assertTrue(FileUtils.copyFile(part.getPath(), target.getPath(), true));
        assertFalse(part.exists());
        assertEquals(md5, FileUtils.getFileMd5(target));

        assertFalse(FileUtils.copyFile(part.getPath(), new File(dir, "again.mp3").getPath(), true));
        assertFalse(new File(dir, "again.mp3").exists());
        // getFileMd5 gives null for a file that no longer exists; delete must remove the folder
        // together with the moved file still in it.
        assertNull(FileUtils.getFileMd5(part));
        assertTrue(FileUtils.delete(dir));
        assertFalse(dir.exists());
    }
}
