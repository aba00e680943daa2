/*
 * Callback contract with release and update hooks, plus a shared default array pool.
 */
package app.task5;

import pool.ArrayPool;

public interface Callback {
    public static final ArrayPool DEFAULT = new ArrayPool(17);

    void onRelease();
    void onUpdate();
}
