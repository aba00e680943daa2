/*
 * Joins ReflectSetter with Function3 and declares no members of its own.
 */
package app.reflect.kotlin;

import functional.Function3;

public interface ReflectMutableSetter3 extends ReflectSetter, Function3 {

}
