/*
 * Writes integer values as unsigned decimal text, and the quoted flag fixed at construction picks
 * writeQuoted or writeRaw for every value.
 */
package app.json.internal;

import app.fontloader.MultiPurposeHolder;

import app.media3.MediaConverter;

public final class UnsignedJsonWriter extends MediaConverter {
    public final boolean quoted;

    @Override
    public final void writeByte(byte value) {
        if (this.quoted) {
            // Masking with 255 drops the sign, so byte -1 is written as 255.
            this.writeQuoted(String.valueOf(value & 255));
        } else {
            this.writeRaw(String.valueOf(value & 255));
        }
    }

    @Override
    public final void writeInt(int value) {
        boolean quoted = this.quoted;
        // toUnsignedString reads the 32 bits as unsigned: -1 becomes 4294967295.
        String string = Integer.toUnsignedString(value);
        if (quoted) {
            this.writeQuoted(string);
        } else {
            this.writeRaw(string);
        }
    }

    @Override
    public final void writeLong(long value) {
        boolean quoted = this.quoted;
        // Long -1 becomes 18446744073709551615.
        String string = Long.toUnsignedString(value);
        if (quoted) {
            this.writeQuoted(string);
        } else {
            this.writeRaw(string);
        }
    }

    @Override
    public final void writeShort(short value) {
        if (this.quoted) {
            // Masking with 0xFFFF turns short -1 into 65535.
            this.writeQuoted(String.valueOf(value & '\uffff'));
        } else {
            this.writeRaw(String.valueOf(value & '\uffff'));
        }
    }

    public UnsignedJsonWriter(MultiPurposeHolder m, boolean quoted) {
        super(m);
        this.quoted = quoted;
    }
}
