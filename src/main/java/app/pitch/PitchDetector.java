/*
 * Turns chunks of 16-bit samples into timed results, and can be reset and released.
 */
package app.pitch;

import java.util.ArrayList;

public interface PitchDetector {
    void reset();

    void release();

    ArrayList<PitchDetectionResult> detectPitches(short[] samples, int bufferSize, long baseTimeMs);
}
