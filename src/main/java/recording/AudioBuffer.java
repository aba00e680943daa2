package recording;

/**
 * The karaoke screen's mix recorder switch: while active (headphones on a wired route during
 * recording) the mixed playback is recorded along with the voice.
 */
public class AudioBuffer {
    private volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
