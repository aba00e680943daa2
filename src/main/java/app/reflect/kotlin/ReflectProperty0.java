/*
 * Member usable as Function0 that exposes a ReflectGetter0 and a delegate read without arguments.
 */
package app.reflect.kotlin;

import functional.Function0;

public interface ReflectProperty0 extends ReflectMember, Function0 {

    @Override
    public Object call(Object... args);

    ReflectGetter0 getGetter();

    Object getDelegate();
}
