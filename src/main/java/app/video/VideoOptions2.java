package app.video;

/**
 * Holds one option, startMuted, as a nullable Boolean so an unset value stays distinct from false.
 */
public final class VideoOptions2 {
    private Boolean startMuted;

    public final Boolean getStartMuted() {
        return startMuted;
    }

    public final void setStartMuted(Boolean startMuted) {
        this.startMuted = startMuted;
    }
}
