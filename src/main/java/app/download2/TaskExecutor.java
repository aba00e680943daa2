/*
 * Wraps a ThreadPoolExecutor built either as a bounded pool or as an unbounded pool with a
 * caller-supplied thread factory. execute hands tasks straight to that pool.
 */
package app.download2;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.threading.PoolThreadFactory;

public final class TaskExecutor {
    public final ThreadPoolExecutor executor;

    public TaskExecutor() {
        // Keeps 8 core threads and grows toward 16 only once the 256-slot queue is full. Threads
        // above the core count stop after 24 idle seconds, and tasks arriving when both the queue
        // and the pool are full are dropped.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(8, 16, 24L,
                TimeUnit.SECONDS, new LinkedBlockingQueue(256),
                Executors.defaultThreadFactory(), new DiscardRejectedHandler());
        this.executor = pool;
    }

    public TaskExecutor(PoolThreadFactory factory) {
        // No core threads and a hand-off queue: each task goes to an idle thread or a new one, and
        // threads idle for 60 seconds end.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(),factory);
        this.executor = pool;
    }

    public void execute(Runnable run) {
        this.executor.execute(run);
    }
}
