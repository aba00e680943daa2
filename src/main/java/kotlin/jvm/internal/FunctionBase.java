/*
 * A t4.c_2 that reports its arity, which TypeIntrinsics.c reads when matching a function's
 * parameter count.
 */
package kotlin.jvm.internal;

public interface FunctionBase extends t4.c_2 {
    int getArity();
}
