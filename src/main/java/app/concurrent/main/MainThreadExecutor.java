/*
 * Posts runnables to the main looper, either through a TaskDispatcher's handler (mode 0) or
 * through its own Handler on the main looper (mode 1).
 */
package app.concurrent.main;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * {@link Executor} that forwards runnables to the application main thread.
 */
public final class MainThreadExecutor implements Executor {
    public final int mode;
    public final Object target;

    public MainThreadExecutor(TaskDispatcher dispatcher) {
        this.mode = 0;
        this.target = dispatcher;
    }

    public MainThreadExecutor() {
        this.mode = 1;
        this.target = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                ((TaskDispatcher) this.target).mainHandler.post(runnable);
                break;
            // Any mode other than 0 is treated as holding a Handler.
            default:
                ((Handler) this.target).post(runnable);
                break;
        }
    }
}
