package app.dialogs;

/**
 * The chord screen's metronome settings: on/off, tempo (beats per minute), volume in percent
 * (0..100), pan (-100 left .. 100 right) and beat mode (0 half, 1 normal, 2 double speed).
 */
public final class TrackConfig {
    public boolean enabled;
    public int bpm = 120;
    public int volume = 100;
    public int pan;
    public int beatMode = 1;
}
