package recorder;

/**
 * The engine that recording.AudioRecorder drives and fans out to its listeners.
 */
public class RecordingEngine extends RecorderEngine {
}
