/*
 * Creates threads for executors by kind: kind 0, as used by FontLoader, wraps the runnable in a
 * CalibrationCurve, while other kinds run it inside a PollTask with 20 on a thread named
 * glide-active-resources.
 */
package app.fontloader;

import app.support.PollTask;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {


    public final int kind;

    public PriorityThreadFactory(int kind) {
        this.kind=kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                return new CalibrationCurve( runnable);
            default:
                return new Thread(new PollTask(runnable, 20),
                        "glide-active-resources");
        }
    }

}
