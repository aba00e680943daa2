package pcm;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the format of a RIFF/WAVE file (PCM) and keeps the file open at its data, and converts
 * 16-bit little-endian PCM to floats in [-1, 1) and back.
 */
public final class AudioFileReader {
    public final long sampleRate;
    public final int channels;
    public final int bitsPerSample;
    // bytes per frame (all channels), also called blockAlign
    public final int frameSize;
    public final int blockAlign;
    // where the samples start, and how many frames there are
    public final long dataOffset;
    public final long totalFrames;
    // the open file (also called raf); null once closed
    public RandomAccessFile file;
    public RandomAccessFile raf;

    private AudioFileReader(RandomAccessFile file, long sampleRate, int channels, int bitsPerSample, int blockAlign, long dataOffset, long dataSize) {
        this.file = file;
        this.raf = file;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.frameSize = blockAlign;
        this.blockAlign = blockAlign;
        this.dataOffset = dataOffset;
        this.totalFrames = blockAlign > 0 ? dataSize / blockAlign : 0;
    }

    private static int readIntLE(RandomAccessFile f) throws IOException {
        int b0 = f.read(), b1 = f.read(), b2 = f.read(), b3 = f.read();
        if ((b0 | b1 | b2 | b3) < 0) {
            throw new IOException("unexpected end of WAV header");
        }
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static int readShortLE(RandomAccessFile f) throws IOException {
        int b0 = f.read(), b1 = f.read();
        if ((b0 | b1) < 0) {
            throw new IOException("unexpected end of WAV header");
        }
        return b0 | (b1 << 8);
    }

    /** Opens a WAV file; the file position is left at the first sample. */
    public static AudioFileReader open(File wav) throws IOException {
        RandomAccessFile f = new RandomAccessFile(wav, "r");
        try {
            if (readIntLE(f) != 0x46464952 /* RIFF */) {
                throw new IOException("not a RIFF file: " + wav);
            }
            readIntLE(f);
            if (readIntLE(f) != 0x45564157 /* WAVE */) {
                throw new IOException("not a WAVE file: " + wav);
            }
            int channels = 0, bits = 0, blockAlign = 0;
            long sampleRate = 0;
            boolean haveFormat = false;
            while (true) {
                int id = readIntLE(f);
                long size = readIntLE(f) & 0xffffffffL;
                if (id == 0x20746d66 /* "fmt " */) {
                    int format = readShortLE(f);
                    channels = readShortLE(f);
                    sampleRate = readIntLE(f) & 0xffffffffL;
                    readIntLE(f);
                    blockAlign = readShortLE(f);
                    bits = readShortLE(f);
                    if (format != 1 && format != 0xfffe) {
                        throw new IOException("not PCM: format " + format);
                    }
                    f.seek(f.getFilePointer() + (size - 16) + (size & 1));
                    haveFormat = true;
                } else if (id == 0x61746164 /* "data" */) {
                    if (!haveFormat) {
                        throw new IOException("data before fmt in " + wav);
                    }
                    long offset = f.getFilePointer();
                    long dataSize = Math.min(size, f.length() - offset);
                    return new AudioFileReader(f, sampleRate, channels, bits, blockAlign, offset, dataSize);
                } else {
                    f.seek(f.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException e) {
            f.close();
            throw e;
        }
    }

    public void close() {
        RandomAccessFile f = file;
        file = null;
        raf = null;
        if (f != null) {
            try {
                f.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** byteCount bytes of 16-bit little-endian PCM from src into floats (byteCount / 2 of them). */
    public static void bytesToFloats(int byteCount, byte[] src, float[] dst) {
        int n = Math.min(byteCount / 2, Math.min(dst.length, src.length / 2));
        for (int i = 0; i < n; i++) {
            short s = (short) ((src[2 * i] & 0xff) | (src[2 * i + 1] << 8));
            dst[i] = s / 32768f;
        }
    }

    /** sampleCount floats from src into 16-bit little-endian PCM in dst, clipped to the 16-bit range. */
    public static void floatsToBytes(int sampleCount, byte[] dst, float[] src) {
        int n = Math.min(sampleCount, Math.min(src.length, dst.length / 2));
        for (int i = 0; i < n; i++) {
            int v = Math.round(src[i] * 32768f);
            if (v > 32767) {
                v = 32767;
            } else if (v < -32768) {
                v = -32768;
            }
            dst[2 * i] = (byte) v;
            dst[2 * i + 1] = (byte) (v >> 8);
        }
    }
}
