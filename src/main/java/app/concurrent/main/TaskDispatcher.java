/*
 * Bundles a main-looper Handler, a MainThreadExecutor that posts through it, a SerialExecutor
 * wrapping the given ExecutorService, and a coroutine Dispatcher built from that SerialExecutor.
 * ExecutorHolder's default execute sends work to serialExecutor.
 */
package app.concurrent.main;

import app.serial.SerialExecutor;

import coroutine.CoroutineBuilders;
import coroutine.Dispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public final class TaskDispatcher implements ExecutorHolder {
    public final MainThreadExecutor mainExecutor;
    public final Handler mainHandler;
    public final Dispatcher scope;
    public final SerialExecutor serialExecutor;

    public TaskDispatcher(ExecutorService executorService) {
        Handler handler = new Handler(Looper.getMainLooper());
        this.mainHandler = handler;
        this.mainExecutor = new MainThreadExecutor(this);
        SerialExecutor serialExecutor = new SerialExecutor(executorService);
        this.serialExecutor = serialExecutor;
        this.scope = CoroutineBuilders.fromExecutor(serialExecutor);
    }
}
