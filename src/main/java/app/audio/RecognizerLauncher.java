/*
 * Starts recognition straight from the file path without decoding. started is set even when
 * HashCombiner rejects the path. On acceptance a RecognizerThread is launched and true returned.
 */
package app.audio;

import recognizer.BaseRecognizer;

import app.ads2.HashCombiner;

public final class RecognizerLauncher extends BaseRecognizer {
    public boolean started;

    @Override
    public final boolean requiresDecode() {
        return false;
    }

    @Override
    public final boolean openSource(final String audioPath) {
        started = true;
        if (!HashCombiner.isSupported(audioPath)) {
            return false;
        }
        RecognizerThread worker = new RecognizerThread(this, audioPath, 0);
        worker.start();
        return true;
    }
}
