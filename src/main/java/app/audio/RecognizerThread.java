/*
 * Runs on its own thread: it walks the RIFF chunk headers of the file to find the "fmt " and
 * "data" chunks, then streams the raw sample bytes to the launcher without converting them. The
 * launcher sees a fixed order of calls: open once with rate, channels and duration, then
 * decodeChunk repeatedly, then release. release runs in the finally block, so it is called even
 * when open never was, for example on a file without a data chunk or on an I/O error. The
 * launcher's started flag is read before every chunk, so clearing it stops the stream early.
 */
package app.audio;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Feeds a 16-bit PCM WAV file to a RecognizerLauncher without decoding: open with the file's
 * format, then its data in chunks of about 100 ms with their start times, then release.
 * kind is 0 (the only one used).
 */
public final class RecognizerThread extends Thread {
    public final RecognizerLauncher launcher;
    public final String path;
    public final int kind;

    public RecognizerThread(RecognizerLauncher launcher, String path, int kind) {
        this.launcher = launcher;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void run() {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The 12-byte RIFF/WAVE header is read only to move past it; its contents are not
            // used.
            byte[] header = new byte[12];
            file.readFully(header);
            int channels = 0;
            int sampleRate = 0;
            long dataOffset = -1;
            long dataSize = 0;
            byte[] chunk = new byte[8];
            // Each chunk header is a 4-byte ASCII id followed by a 4-byte little-endian size; the
            // scan stops once fewer than 8 bytes remain.
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk);
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = le(chunk, 4, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[(int) size];
                    file.readFully(fmt);
                    // Only the channel count (offset 2) and the sample rate (offset 4) are read;
                    // 16-bit samples are assumed.
                    channels = (int) le(fmt, 2, 2);
                    sampleRate = (int) le(fmt, 4, 4);
                    // RIFF pads odd-sized chunks to an even length, so the pad byte is skipped
                    // here and in the skip below.
                    if ((size & 1) == 1) file.skipBytes(1);
                } else if ("data".equals(id)) {
                    dataOffset = file.getFilePointer();
                    // The declared size is clamped to the bytes actually left, so a truncated file
                    // does not make readFully run past its end.
                    dataSize = Math.min(size, file.length() - dataOffset);
                    break;
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            if (dataOffset < 0 || channels <= 0 || sampleRate <= 0) {
                return;
            }
            int frameBytes = channels * 2;
            // Whole frames are counted first, so a trailing partial frame is dropped. At 44100 Hz
            // stereo, 1,764,000 bytes is 441,000 frames, which gives 10,000,000 µs.
            long durationUs = dataSize / frameBytes * 1000000L / sampleRate;
            launcher.open(sampleRate, channels, durationUs);
            // Holds sampleRate / 10 frames, about 100 ms; at 44100 Hz stereo that is 17,640 bytes.
            // The max keeps at least one frame for rates under 10 Hz.
            byte[] buffer = new byte[Math.max(frameBytes, sampleRate / 10 * frameBytes)];
            long read = 0;
            while (read < dataSize && launcher.started) {
                int n = (int) Math.min(buffer.length, dataSize - read);
                file.readFully(buffer, 0, n);
                // The timestamp comes from the bytes before this chunk, so the second 17,640-byte
                // chunk above starts at 100,000 µs.
                long timeUs = read / frameBytes * 1000000L / sampleRate;
                read += n;
                launcher.decodeChunk(buffer, n, timeUs);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            launcher.release();
        }
    }

    /**
     * Little-endian unsigned read, built from the highest byte down: 44 AC 00 00 gives 0xAC44 =
     * 44100.
     */
    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }
}
