/*
 * Callback that takes one Object argument and returns an Object.
 */
package functional;

import function.FunctionMarker;

public interface Function1 extends FunctionMarker {
    Object invoke(Object p1);
}
