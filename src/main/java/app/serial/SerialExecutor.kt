/*
 * Runs submitted commands one at a time on an underlying Executor by wrapping each one, queuing it
 * in a deque and letting only one queued item be active. execute adds under the lock and starts
 * drain only when nothing is active, and drain polls the next item into active and hands it over.
 * Both modes do the same apart from the wrapper type.
 */
package app.serial

import app.cache.DispatchRunnable
import com.applovin.impl.adview.o_2
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class SerialExecutor : Executor {
    // 0 when built from an ExecutorService, 1 when built from a plain Executor
    val mode: Int
    val executor: Executor
    val tasks = ArrayDeque<Runnable>()
    val lock = Any()

    constructor(executorService: ExecutorService) {
        mode = 0
        executor = executorService
    }

    constructor(executor: Executor) {
        mode = 1
        this.executor = executor
    }

    var active: Runnable? = null
    override fun execute(command: Runnable) {
        when (mode) {
            0 -> synchronized(lock) {
                tasks.add(DispatchRunnable(8, this, command))
                if (active == null) {
                    drain()
                }
            }
            else -> synchronized(lock) {
                tasks.offer(o_2(28, command, this))
                if (active == null) {
                    drain()
                }
            }
        }
    }

    /**
     * On an empty queue this sets active to null, which lets the next execute call start draining
     * again.
     */
    fun drain() {
        when (mode) {
            0 -> synchronized(lock) {
                val next = tasks.poll()
                active = next
                if (next != null) {
                    executor.execute(next)
                }
            }
            else -> synchronized(lock) {
                val next = tasks.poll()
                active = next
                if (next != null) {
                    executor.execute(next)
                }
            }
        }
    }
}
