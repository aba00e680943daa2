package util;

/**
 * 16-bit little-endian PCM sample access on byte arrays.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** The signed sample whose high byte is hi and low byte is lo. */
    public static short toShort(byte hi, byte lo) {
        return (short) ((hi << 8) | (lo & 0xff));
    }

    /** Writes value at pos, low byte first. */
    public static void putShort(short value, byte[] out, int pos) {
        out[pos] = (byte) value;
        out[pos + 1] = (byte) (value >> 8);
    }
}
