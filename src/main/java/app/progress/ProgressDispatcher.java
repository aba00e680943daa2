package app.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

import app.listeners.CallbackDispatcher;
import app.task2.FfmpegProcessor;

/**
 * Brings converter progress to the main thread: a task is queued, then message 1 (arg1 = percent)
 * hands the percent to the first queued task's listener.
 */
public final class ProgressDispatcher {
    public static Vector pendingTasks;
    private static Handler handler;

    private ProgressDispatcher() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what != 1 || pendingTasks == null || pendingTasks.isEmpty()) {
                        return;
                    }
                    FfmpegProcessor task = (FfmpegProcessor) pendingTasks.remove(0);
                    CallbackDispatcher listener = task.listener;
                    if (listener != null) {
                        listener.reportProgress(msg.arg1);
                    }
                }
            };
        }
        return handler;
    }
}
