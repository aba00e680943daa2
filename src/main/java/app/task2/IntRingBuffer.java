/*
 * Stores ints in a circular array whose length starts at 8 and doubles when full, so mask turns a
 * running index into a slot. add writes at tail and grows the array when tail reaches head.
 */
package app.task2;

import arrays.ArrayUtils;

public final class IntRingBuffer {
    public int head;
    public int[] items;
    public int mask;
    public int tail;

    public IntRingBuffer() {
        int capacity;
        if (Integer.bitCount(8) == 1) {
            capacity = 8;
        } else {
            capacity = Integer.highestOneBit(8 - 1) << 1;
        }
        this.mask = capacity - 1;
        this.items = new int[capacity];
    }

    public void add(int i) {
        int[] buffer = this.items;
        int j = this.tail;
        buffer[j] = i;
        int i3 = j + 1;
        int capacity = this.mask & i3;
        this.tail = capacity;
        // Tail meeting head means every slot is full. Example: after eight adds to a new buffer,
        // tail wraps to 0, the array grows to 16, head becomes 0 and tail becomes 8, the next free
        // slot.
        if (capacity == this.head) {
            int capacity2 = buffer.length;
            int headIndex = this.head;
            int rightSize = capacity2 - headIndex;
            int newCapacity = capacity2 << 1;
            // Doubling past the int range yields a negative length, which throws instead of
            // allocating.
            if (newCapacity < 0) {
                throw new RuntimeException("Max array capacity exceeded");
            }
            int[] tmp = new int[newCapacity];
            ArrayUtils.copyRange(0, headIndex, buffer, tmp, capacity2);
            ArrayUtils.copyRange(rightSize, 0, this.items, tmp, this.head);
            this.items = tmp;
            this.head = 0;
            this.tail = capacity2;
            this.mask = newCapacity - 1;
        }
    }

    public IntRingBuffer(int capacity) {}
}
