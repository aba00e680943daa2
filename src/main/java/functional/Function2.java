/*
 * Callback that takes two Object arguments and returns an Object.
 */
package functional;

import function.FunctionMarker;

public interface Function2 extends FunctionMarker {
    Object invoke(Object p1, Object p2);
}
