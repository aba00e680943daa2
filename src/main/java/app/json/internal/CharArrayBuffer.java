/*
 * Wraps a char array as a CharSequence whose length is the mutable limit rather than the array
 * size, so only the first limit characters count as content.
 */
package app.json.internal;

import text.CharSequenceKt;

public final class CharArrayBuffer implements CharSequence {
    /**
     * Starts at the array length and is public and mutable; charAt checks only the array bounds,
     * not limit.
     */
    public int limit;
    public final char[] buffer;

    @Override
    public final char charAt(int index) {
        return this.buffer[index];

    }

    @Override
    public final int length() {
        return limit;
    }

    @Override
    public final CharSequence subSequence(int startIndex, int endIndex) {
        // An endIndex past limit is clipped, e.g. (2, 50) with limit 10 copies characters 2 to 9.
        int end = Math.min(endIndex, this.limit);
        return CharSequenceKt.charsToString(this.buffer, startIndex, end);
    }

    @Override
    public final String toString() {
        int end = Math.min(this.limit, this.limit);

        return CharSequenceKt.charsToString(this.buffer, 0, end);
    }

    public CharArrayBuffer(char[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }
}
