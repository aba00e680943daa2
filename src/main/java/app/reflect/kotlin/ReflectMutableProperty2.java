/*
 * Combines ReflectProperty1 with ReflectFunctionLike and exposes a ReflectMutableSetter2 through
 * getSetter.
 */
package app.reflect.kotlin;

public interface ReflectMutableProperty2 extends ReflectProperty1, ReflectFunctionLike {
    public ReflectMutableSetter2 getSetter();

    @Override
    public Object call(Object... args);
}
