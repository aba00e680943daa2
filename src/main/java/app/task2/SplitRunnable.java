/*
 * Mixes a list of tracks into one output on a worker thread. run prepares the session's engine,
 * passes both lists, the name and three float values to mixTracks, and reports the returned path
 * through addOutput.
 */
package app.task2;

import java.util.ArrayList;

public final class SplitRunnable implements Runnable {

    public final SplitSession owner;
    public final ArrayList sources;
    public final ArrayList outputs;
    public final String name;
    public final float startTime;
    public final float endTime;
    public final float fadeIn;
    public final float fadeOut;

    public SplitRunnable(SplitSession owner, ArrayList sources, ArrayList outputs, String name, float start, float end, float fadeIn, float fadeOut) {

        this.owner = owner;
        this.sources = sources;
        this.outputs = outputs;
        this.name = name;
        this.startTime = start;
        this.endTime = end;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
    }

    @Override // java.lang.Runnable
    public final void run() {
        float fadeIn;
        final SplitSession owner = this.owner;
        final SplitEngine engine = owner.processor;
        final float end = this.endTime;
        fadeIn = this.fadeIn;
        // When end is under 0.1 and fadeIn plus 0.1 exceeds fadeOut, fadeIn is sent as 0. Example:
        // end 0.05, fadeIn 9.95 and fadeOut 10 give 10.05 > 10.
        if (end < 0.1f && 0.1f + fadeIn > this.fadeOut) {
            fadeIn = 0.0f;
        }
        engine.prepare();
        owner.addOutput(engine.mixTracks(this.sources, this.outputs, this.name, end, fadeIn, this.startTime));
    }
}
