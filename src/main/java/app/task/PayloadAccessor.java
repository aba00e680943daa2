/*
 * Holds a payload tagged as String (type 0) or byte array (type 1); the array is only checked for
 * null and is not kept.
 */
package app.task;

import app.ads2.HashCombiner;

import java.util.Objects;

public final class PayloadAccessor {

    public final String stringData;
    public final int dataType;

    public PayloadAccessor(String data) {
        this.stringData = data;
        this.dataType = 0;
    }

    public PayloadAccessor(byte[] ignored) {
        Objects.requireNonNull(ignored);
        this.stringData = null;

        this.dataType = 1;
    }

    public String getString() {
        // Only type 0 passes; otherwise the exception message is built with the label ArrayBuffer
        // for type 1 and Unknown for any other nonzero type.
        if (this.dataType != 0) {
            throw new IllegalStateException(HashCombiner.concat(new StringBuilder("Wrong data accessor type detected. "), this.dataType != 0 ? this.dataType != 1 ? "Unknown" : "ArrayBuffer" : "String", " expected, but got ", "String"));
        }
        return this.stringData;
    }

    public int getType() {
        return this.dataType;
    }
}
