/*
 * Callback that takes four Object arguments and returns an Object.
 */
package functional;

import function.FunctionMarker;

public interface Function4 extends FunctionMarker {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
