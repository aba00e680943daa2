/*
 * Member usable as Function1 that exposes a ReflectGetter1 and a delegate looked up for each
 * receiver.
 */
package app.reflect.kotlin;

import functional.Function1;

public interface ReflectProperty1 extends ReflectMember, Function1 {

    @Override
    public Object call(Object... args);

    ReflectGetter1 getGetter();

    Object getDelegate(Object receiver);
}
