package app.audio2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bộ đệm vòng trung gian với mục đích cho luồng decoder và player
 */
public final class RingBuffer {
    /**
     * Count of unread bytes. It can be read without the lock, but it changes only together with
     * writePos or readPos under lock.
     */
    public final AtomicInteger available = new AtomicInteger(0);
    public final Object lock = new Object();
    /**
     * Khối quản lý lặp của bộ đệm vòng
     */
    public final byte[] buffer;
    /**
     * Trỏ vị trí ghi hiện tại của bộ đệm (bộ giải mã file)
     */
    public int writePos;
    /**
     * Trỏ vị trí đọc hiện tại của bộ đệm (chip âm)
     */
    public int readPos;
    /**
     * Kích thước bộ đệm vòng
     */
    public final int capacity;

    /**
     * Khởi tạo bộ đệm vòng
     *
     * @param capacity Kích thước bộ đệm vòng cần khởi tạo
     */
    public RingBuffer(int capacity) {
        this.buffer = new byte[capacity];
        this.writePos = 0;
        this.readPos = 0;
        this.capacity = capacity;
    }

    /**
     * Xóa sạch bộ đệm vòng
     */
    public final void clear() {
        // Positions and count are reset in one locked step, so neither side sees new positions
        // with an old count.
        synchronized (this.lock) {
            this.writePos = 0;
            this.readPos = 0;
            this.available.set(0);
        }
    }
}
