/*
 * Joins ReflectSetter with Function1 and declares no members of its own.
 */
package app.reflect.kotlin;

import functional.Function1;

public interface ReflectMutableSetter1 extends ReflectSetter, Function1 {

}
