/*
 * Combines ReflectProperty2 with ReflectFunctionLike and exposes a ReflectMutableSetter3 through
 * getSetter.
 */
package app.reflect.kotlin;

public interface ReflectMutableProperty3 extends ReflectProperty2, ReflectFunctionLike {
    public ReflectMutableSetter3 getSetter();

    @Override
    public Object call(Object... args);
}
