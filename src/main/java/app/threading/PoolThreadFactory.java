package app.threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the pool's threads, numbered under one name so they can be told apart in a dump. */
public final class PoolThreadFactory implements ThreadFactory
{
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public PoolThreadFactory()
    {
        this("app-pool");
    }

    public PoolThreadFactory(String name)
    {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r)
    {
        return new Thread(r, name + "-" + count.incrementAndGet());
    }
}
