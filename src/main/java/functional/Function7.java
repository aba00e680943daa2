/*
 * Callback that takes seven Object arguments and returns an Object.
 */
package functional;

import function.FunctionMarker;

public interface Function7 extends FunctionMarker {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7);
}
