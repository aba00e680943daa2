package app.download2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.threading.PoolThreadFactory;

/**
 * The app's shared executors: one background pool for disk, database and network work, and one
 * executor that posts to the main thread. The callers reach them under several field names.
 */
public final class AppExecutors implements Executor
{
    /** The background executor, under each name the callers use. */
    public static final AppExecutors INSTANCE = new AppExecutors();
    public static final AppExecutors instance = INSTANCE;
    public static final AppExecutors executor = INSTANCE;
    public static final AppExecutors background = INSTANCE;

    /** The main-thread executor, under each name the callers use. */
    public static final MainThread mainThread = new MainThread();
    public static final MainThread mainThreadExecutor = mainThread;
    public static final MainThread mainExecutor = mainThread;
    public static final MainThread MainThreadExecutor = mainThread;

    private final ExecutorService pool = Executors.newCachedThreadPool(new PoolThreadFactory("app-executor"));

    private AppExecutors()
    {
    }

    /** Runs the command on the background pool. */
    @Override
    public void execute(Runnable command)
    {
        pool.execute(command);
    }

    /** Runs the command at once when called on the main thread, else posts it there. */
    public void ensureInMainThread(Runnable command)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            command.run();
        }
        else
        {
            mainThread.execute(command);
        }
    }

    /** Posts work to the main thread's looper. */
    public static final class MainThread implements Executor
    {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command)
        {
            handler.post(command);
        }

        public boolean post(Runnable command)
        {
            return handler.post(command);
        }
    }
}
