package app.executor;

import java.util.concurrent.Executor;

import app.download2.AppExecutors;

/** The background executor the chord player hands its start-up work to. */
public final class ExecutorHolder
{
    public static final Executor executor = AppExecutors.INSTANCE;

    private ExecutorHolder()
    {
    }
}
