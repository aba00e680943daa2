/*
 * Member type that only redeclares the variadic call from ReflectMember.
 */
package app.reflect.kotlin;

public interface ReflectFunctionLike extends ReflectMember {
    @Override
    Object call(Object... args);
}
