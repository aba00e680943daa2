/*
 * Adapts a converter ProgressListener to a SplitEngine, passing each reported percentage straight
 * to its onProgress.
 */
package app.task2;

import app.media3.ProgressListener;

public final class ProgressForwarder implements ProgressListener {
    public final SplitEngine processor;

    public ProgressForwarder(SplitEngine processor) {
        this.processor = processor;
    }

    @Override
    public void reportProgress(int pct) {
        this.processor.onProgress(pct);
    }
}
