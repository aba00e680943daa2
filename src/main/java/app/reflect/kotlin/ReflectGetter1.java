/*
 * Joins ReflectDescriptor with Function1 and declares no members of its own.
 */
package app.reflect.kotlin;

import functional.Function1;

public interface ReflectGetter1 extends ReflectDescriptor, Function1 {

}
