/*
 * Contract shared by the FFmpeg and LanSo backends: build, run, cancel, report progress.
 */
package app.media3;

import java.util.ArrayList;
import java.util.List;

public interface VideoProcessor {
    void cancel();

    boolean execute(String[] args);

    boolean isAvailable();

    List buildCommand(ArrayList commandArgs);

    void setProgressListener(ProgressListener listener);
}
