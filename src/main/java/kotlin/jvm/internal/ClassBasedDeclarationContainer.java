/*
 * Declaration container that exposes its backing Java class through getJClass.
 */
package kotlin.jvm.internal;

public interface ClassBasedDeclarationContainer extends R4.d_2 {
    Class getJClass();
}
