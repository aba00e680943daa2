/*
 * Runs one conversion on a worker thread. run passes the stored input path, output path, start
 * time and duration to convert on the session's processor. It then hands whatever comes back to
 * the session through addOutput, which drops a null.
 */
package app.task2;

public final class ConvertRunnable implements Runnable {

    public final SplitSession owner;
    public final String inputPath;
    public final String outputPath;
    public final float startTime;
    public final float duration;

    public ConvertRunnable(SplitSession owner, String input, String output, float start, float duration) {

        this.owner = owner;
        this.inputPath = input;
        this.outputPath = output;
        this.startTime = start;
        this.duration = duration;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final SplitSession owner = this.owner;
        owner.addOutput(owner.processor.convert(this.inputPath, this.outputPath, this.startTime, this.duration));
    }
}
