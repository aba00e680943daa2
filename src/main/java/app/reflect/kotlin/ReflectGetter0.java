/*
 * Joins ReflectDescriptor with Function0 and declares no members of its own.
 */
package app.reflect.kotlin;

import functional.Function0;

public interface ReflectGetter0 extends ReflectDescriptor, Function0 {
}
