/*
 * A singleton Executor that passes each submitted Runnable straight to AppExecutors.INSTANCE and
 * holds no threads or queue of its own.
 */
package utils;

import java.util.concurrent.Executor;

import app.download2.AppExecutors;

/** Background executor for task bookkeeping. */
public final class TaskExecutor implements Executor
{
    public static final TaskExecutor INSTANCE = new TaskExecutor();

    private TaskExecutor()
    {
    }

    @Override
    public void execute(Runnable command)
    {
        AppExecutors.INSTANCE.execute(command);
    }
}
