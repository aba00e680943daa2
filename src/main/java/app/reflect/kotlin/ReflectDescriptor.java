/*
 * Subtype of ReflectCallable that declares no further members.
 */
package app.reflect.kotlin;

public interface ReflectDescriptor extends ReflectCallable {

}
