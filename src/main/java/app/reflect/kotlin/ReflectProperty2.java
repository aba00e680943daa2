/*
 * Member usable as Function2 that exposes a ReflectGetter2 and a delegate looked up from two
 * arguments.
 */
package app.reflect.kotlin;

import functional.Function2;

public interface ReflectProperty2 extends ReflectMember, Function2 {

    @Override
    public Object call(Object... args);

    ReflectGetter2 getGetter();

    Object getDelegate(Object first, Object second);
}
