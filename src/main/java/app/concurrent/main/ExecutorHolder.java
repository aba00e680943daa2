package app.concurrent.main;

/**
 * Interface that holds an executor.
 */
public interface ExecutorHolder {
    /**
     * Assumes the implementor is a TaskDispatcher. Any other implementor throws
     * ClassCastException.
     */
    default void execute(Runnable runnable) {
        ((TaskDispatcher) this).serialExecutor.execute(runnable);
    }
}
