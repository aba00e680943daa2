/*
 * Exposes one shared AudioRecorder, created when this class initializes.
 */
package recording;

public abstract class RecorderHolder {
    public static final AudioRecorder recorder = new AudioRecorder();
}
