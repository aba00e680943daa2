/*
 * Builds BillingClientWrapper instances over a new SizedBuffer of the requested size, together
 * with the given listener. All of them share one static ArrayPool, constructed with the argument
 * 11.
 */
package app.util2;

import app.buffers.SizedBuffer;
import app.listeners.BillingClientWrapper;
import app.pools.ArrayPool;

public abstract class PoolFactory {
    public static final ArrayPool pool = new ArrayPool(11);
    public static BillingClientWrapper create(int size, ConfigListener listener) {
        return new BillingClientWrapper(new SizedBuffer(size), listener, pool);
    }
}
