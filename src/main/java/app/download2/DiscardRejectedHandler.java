/*
 * Rejection handler whose empty body silently drops any task a thread pool refuses, instead of
 * throwing.
 */
package app.download2;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class DiscardRejectedHandler implements RejectedExecutionHandler {
    @Override 
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    }
}
