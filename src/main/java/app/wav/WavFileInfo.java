/*
 * Carries the parsed format of an open WAV file with its file handle and scratch byte buffer, plus
 * a helper that reads unsigned little-endian integers from that buffer.
 */
package app.wav;

import java.io.RandomAccessFile;

final public class WavFileInfo {

    public int channels;
    public long sampleRate;
    public int blockAlign;
    public long frameCount;
    public RandomAccessFile file;
    public byte[] buffer;

    /**
     * Starts at the highest byte and shifts each lower one in, so bytes 0x34, 0x12 give 0x1234;
     * more than 8 bytes would overflow the long.
     */
    public static long readLittleEndian(int offset, int bytes, byte[] buffer) {
        // sum bytes in little Endian order
        long sum = (buffer[offset + bytes - 1] & 0xFF);
        for (int count = bytes - 2; count >= 0; count--) {
            sum = (sum << 8) + (buffer[offset + count] & 0xFF);
        }
        return sum;
    }
}
