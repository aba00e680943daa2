package app.audio2;

/**
 * Cờ chặn tùy chỉnh được dùng bởi 2 luồng để đồng bộ khi { giải mã-mặc định-phát âm }
 */
public final class BlockingFlag {
    /**
     * Cờ đang được chờ hay không
     */
    public boolean waiting;
    /**
     * Cờ đang giữ bởi luồng trước
     */
    public boolean blocked;

    /**
     * tự cho luồng gọi tới ngủ cho tới khi cờ được giải
     */
    public final void await() {
        synchronized (this) {
            // The loop guards against spurious wakeups. An interrupt ends the wait with blocked
            // possibly still true, and the interrupt status is restored.
            while (this.blocked) {
                this.waiting = true;
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            this.waiting = false;
        }
    }

    /* ĐÁNH THỨC -------------------------------------------------------------- */
    public final void release() {
        // blocked is cleared as well, so a release that comes before await makes that await return
        // at once.
        synchronized (this) {
            this.waiting = false;
            this.blocked = false;
            notifyAll();
        }
    }
}
