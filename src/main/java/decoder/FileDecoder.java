/*
 * Reads 16-bit PCM frames straight out of a WAV file. open() checks the RIFF header and walks the
 * chunks. It takes the channel count, sample rate and bit depth from the fmt chunk, and the
 * position and length from the data chunk. readFrames() then seeks into the data by frame and
 * copies bytes. close() drops the file, so a later open() parses it again.
 */
package decoder;

import com.dorvirix.spleeter.audio.WavFileException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * PCM of a 16-bit WAV file, read straight from its data chunk.
 */
public final class FileDecoder extends PcmDecoder {
    public final String path;
    private RandomAccessFile file;
    private long dataOffset;
    private long dataSize;

    public FileDecoder(String path) {
        this.path = path;
    }

    @Override
    protected void open() throws WavFileException, IOException {
        // While the file is open, repeated calls keep the fields parsed the first time.
        if (file != null) return;
        file = new RandomAccessFile(path, "r");
        boolean ok = false;
        try {
        byte[] header = new byte[12];
        file.readFully(header);
        if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII"))) {
            throw new WavFileException("not a RIFF/WAVE file: " + path);
        }
        byte[] chunk = new byte[8];
        boolean fmt = false;
        // The walk stops at the data chunk, so a fmt chunk placed after it is never read and
        // open() fails.
        while (file.getFilePointer() + 8 <= file.length()) {
            file.readFully(chunk);
            String id = new String(chunk, 0, 4, "US-ASCII");
            long size = le(chunk, 4, 4);
            if ("fmt ".equals(id)) {
                byte[] f = new byte[(int) size];
                file.readFully(f);
                channelCount = (int) le(f, 2, 2);
                sampleRate = (int) le(f, 4, 4);
                bitsPerSample = (int) le(f, 14, 2);
                fmt = true;
                // RIFF pads an odd-sized chunk with one byte, which is skipped here and in the
                // seek below.
                if ((size & 1) == 1) file.skipBytes(1);
            } else if ("data".equals(id)) {
                dataOffset = file.getFilePointer();
                // Clamped so that a declared size larger than the file cannot send reads past its
                // end.
                dataSize = Math.min(size, file.length() - dataOffset);
                break;
            } else {
                file.seek(file.getFilePointer() + size + (size & 1));
            }
        }
        // dataOffset stays 0 only when no data chunk was found, since data always starts after the
        // 12-byte header.
        if (!fmt || dataOffset == 0) {
            throw new WavFileException("no fmt or data chunk: " + path);
        }
        if (bitsPerSample != 16) {
            throw new WavFileException("only 16-bit PCM is read: " + path);
        }
        ok = true;
        } finally {
            if (!ok) close();
        }
    }

    /**
     * Little-endian unsigned value of n bytes; e.g. bytes 0x44 0xAC 0x00 0x00 give 0xAC44 = 44100.
     */
    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    @Override
    public long getDurationMs() {
        // E.g. 176400 data bytes of 16-bit stereo (4-byte frames) are 44100 frames, which is 1000
        // ms at 44100 Hz.
        return sampleRate == 0 ? 0 : dataSize / frameSize() * 1000L / sampleRate;
    }

    @Override
    protected int readFrames(long frame, byte[] dst, int max) throws IOException {
        long pos = frame * frameSize();
        if (pos >= dataSize) return 0;
        // At most max bytes and no more than is left in the data chunk; the result is 0 once the
        // frame lies past it.
        int n = (int) Math.min(max, dataSize - pos);
        file.seek(dataOffset + pos);
        file.readFully(dst, 0, n);
        return n;
    }

    @Override
    public void close() throws IOException {
        if (file != null) file.close();
        file = null;
    }
}
