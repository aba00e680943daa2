/*
 * Adds a variadic call plus lateinit and const flags to ReflectInvokable.
 */
package app.reflect.kotlin;

public interface ReflectMember extends ReflectInvokable {

    @Override
    public Object call(Object... args);

    boolean isLateinit();

    boolean isConst();
}
