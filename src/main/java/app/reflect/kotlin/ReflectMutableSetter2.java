/*
 * Joins ReflectSetter with Function2 and declares no members of its own.
 */
package app.reflect.kotlin;

import functional.Function2;

public interface ReflectMutableSetter2 extends ReflectSetter, Function2 {

}
