/*
 * Combines ReflectProperty0 with ReflectFunctionLike and exposes a ReflectMutableSetter1 through
 * getSetter.
 */
package app.reflect.kotlin;

public interface ReflectMutableProperty1 extends ReflectProperty0, ReflectFunctionLike {
    public ReflectMutableSetter1 getSetter();

    @Override
    public Object call(Object... args);
}
