/*
 * Holds one decoder input sample: its bytes in data, optional supplemental bytes, a timestamp, a
 * format holder and crypto info. allocationMode decides how data may grow when ensureCapacity
 * needs more room. l empties both buffers for reuse, and flipBuffers turns them from written to
 * readable.
 */
package decoder;

import androidx.annotation.Nullable;
import androidx.media3.decoder.DecoderInputBuffer$InsufficientCapacityException;

import g0.p_2;
import g0.y_2;

import java.nio.ByteBuffer;

import decoder.b_2;

public class InputBuffer extends V0.c_2 {
    @Nullable
    public ByteBuffer data;
    @Nullable
    public ByteBuffer supplementalData;
    public long timeUs;
    public boolean supplementalFlag;
    public final int allocationMode;
    public final b_2 formatHolder = new b_2();
    public p_2 cryptoInfo;

    static {
        y_2.a("media3.decoder");
    }

    public InputBuffer(final int bufferReplacementMode) {
        this.allocationMode = bufferReplacementMode;
    }

    /**
     * Resets the flags, clears {@link #data} and {@link #supplementalData}
     * and resets {@link #supplementalFlag}.
     */
    public void l() {
        // Clearing resets position and limit but keeps each buffer's allocation, so the buffers
        // are reused rather than reallocated.
        this.b = 0;
        if (this.data != null) {
            this.data.clear();
        }

        if (this.supplementalData != null) {
            this.supplementalData.clear();
        }

        this.supplementalFlag = false;
    }

    // Mode 2 allocates a direct buffer, mode 1 a heap buffer; any other mode cannot grow.
    public final ByteBuffer allocateBuffer(int capacity) {
        switch (this.allocationMode) {
            case 2 -> {
                return ByteBuffer.allocateDirect(capacity);
            }
            case 1 -> {
                return ByteBuffer.allocate(capacity);
            }
            default -> {
                int currentCapacity = this.data == null ? 0 : this.data.capacity();
                throw new DecoderInputBuffer$InsufficientCapacityException(currentCapacity, capacity);
            }
        }
    }

    /**
     * The requested capacity counts bytes still to be written after the current position. A
     * 100-byte buffer at position 80 asked for 50 is replaced by a 130-byte one holding the first
     * 80 bytes, with position left at 80. A null buffer is allocated at exactly the requested
     * size. In any mode other than 1 or 2, growth throws and data is left unchanged.
     */
    public final void ensureCapacity(int capacity) {
        ByteBuffer currentData = this.data;
        if (currentData == null) {
            this.data = this.allocateBuffer(capacity);
        } else {
            int currentCapacity = currentData.capacity();
            int position = currentData.position();
            int requiredCapacity = position + capacity;
            if (currentCapacity >= requiredCapacity) {
                this.data = currentData;
            } else {
                ByteBuffer newData = this.allocateBuffer(requiredCapacity);
                // The new buffer keeps the old byte order, so multi-byte reads are not silently
                // reinterpreted.
                newData.order(currentData.order());
                if (position > 0) {
                    // Flipping sets the limit to the written length and the position to 0, so put
                    // copies exactly the bytes written so far.
                    currentData.flip();
                    newData.put(currentData);
                }

                this.data = newData;
            }
        }
    }

    /**
     * After writing, flip sets each limit to the bytes written and rewinds to 0, so a reader sees
     * exactly the filled region.
     */
    public final void flipBuffers() {
        if (this.data != null) {
            this.data.flip();
        }

        if (this.supplementalData != null) {
            this.supplementalData.flip();
        }
    }
}
