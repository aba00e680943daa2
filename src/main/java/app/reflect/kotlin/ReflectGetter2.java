/*
 * Joins ReflectDescriptor with Function2 and declares no members of its own.
 */
package app.reflect.kotlin;

import functional.Function2;

public interface ReflectGetter2 extends ReflectDescriptor, Function2 {

}
