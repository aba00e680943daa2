package app.common;

/** A growable buffer of PCM bytes: reserve makes room for at least n bytes; size counts what is held. */
public final class AudioBuffer {
    public byte[] data;
    public int size;

    public AudioBuffer(int capacity) {
        this.data = new byte[Math.max(0, capacity)];
    }

    public void reserve(int capacity) {
        if (capacity > data.length) {
            byte[] grown = new byte[capacity];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
    }

    public void append(byte[] bytes, int offset, int length) {
        reserve(size + length);
        System.arraycopy(bytes, offset, data, size, length);
        size += length;
    }

    public void clear() {
        size = 0;
    }

    // The karaoke screen's mix recorder is this buffer: while active (a wired route during a
    // recording) and enabled by the user, the mixed playback is recorded along with the voice.
    private volatile boolean active;
    private volatile boolean enabled = true;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active && enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
