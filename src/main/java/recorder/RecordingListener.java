/*
 * Callbacks a recorder uses to report start, pause, stop, save, errors, progress and sample
 * blocks.
 */
package recorder;

import java.io.File;

/**
 * Callback interface for audio recording events
 */
public interface RecordingListener {
    void onStarted();
    void onPaused();
    void onStopped();
    void onSaved(File file, long durationMillis, long startTime);
    void onError(int errorCode, String message);
    void onProgress(short amplitude, long durationMillis, long remainingMillis);

    /**
     * Called on the recording thread after each block; by default it does nothing.
     */
    default void onAudioData(short[] buffer, int length) {}
}
