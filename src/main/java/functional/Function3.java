/*
 * Callback that takes three Object arguments and returns an Object.
 */
package functional;

import function.FunctionMarker;

public interface Function3 extends FunctionMarker {
    Object invoke(Object p1, Object p2, Object p3);
}
