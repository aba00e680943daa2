/*
 * Implementers expose a t4.c_2 value through getFunctionDelegate.
 */
package kotlin.jvm.internal;

public interface FunctionAdapter {
    t4.c_2 getFunctionDelegate();
}
