package app.media2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A small pool of worker threads for the directory picker's file listings. */
public final class GetSelectedAction implements Executor
{
    private final ExecutorService pool;

    public GetSelectedAction(int threads)
    {
        this.pool = Executors.newFixedThreadPool(threads);
    }

    @Override
    public void execute(Runnable command)
    {
        pool.execute(command);
    }
}
