/*
 * Package reference identified only by its Java class. Equality and hash code both come from that
 * class. toString appends a note that Kotlin reflection is not available.
 */
package kotlin.jvm.internal;

public final class PackageReference implements ClassBasedDeclarationContainer {
    public final Class jClass;

    public PackageReference(Class<?> jClass) {
        Intrinsics.e(jClass, "jClass");
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof PackageReference) && Intrinsics.areEqual(getJClass(), ((PackageReference)other).getJClass());
    }

    @Override
    public final int hashCode() {
        return getJClass().hashCode();
    }

    @Override
    public final String toString() {
        return getJClass() + " (Kotlin reflection is not available)";
    }
}
