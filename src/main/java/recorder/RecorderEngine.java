package recorder;

/**
 * The recorder's engine as the recording screen sees it: the AudioRecord thread and encoder of
 * AudioRecorder, plus the path of the file being written (kept for display).
 */
public class RecorderEngine extends AudioRecorder {
    public String outputFilePath;
}
