/*
 * Callback that takes no arguments and returns an Object.
 */
package functional;

import function.FunctionMarker;

public interface Function0 extends FunctionMarker {
    Object invoke();
}
