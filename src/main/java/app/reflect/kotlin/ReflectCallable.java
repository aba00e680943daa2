/*
 * Reflection view of a callable that adds a variadic call and suspend, external, infix, inline and
 * operator flags.
 */
package app.reflect.kotlin;

import base.FunctionMarker;

public interface ReflectCallable extends ReflectInvokable, FunctionMarker {
    @Override
    public Object call(Object... args);

    @Override boolean isSuspend();

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();
}
