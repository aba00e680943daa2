/*
 * Produces class references and types. The static block chooses the factory once, when the class
 * loads, and falls back to the built-in ReflectionFactory if the implementation class cannot be
 * loaded or cast. getOrCreateKotlinClass builds a new ClassReference on every call, and typeOf
 * pairs one with an empty argument list.
 */
package kotlin.jvm.internal;

import java.util.Collections;
import java.util.List;

public abstract class Reflection {
    public static final ReflectionFactory factory;

    public static ClassReference getOrCreateKotlinClass(Class jClass) {
        return new ClassReference(jClass);
    }

    public static n_2 typeOf(Class rType) {
        ClassReference rClass = getOrCreateKotlinClass(rType);
        List emptyList2 = Collections.emptyList();
        return ReflectionFactory.b(rClass, emptyList2);
    }

    // Uses the full reflection implementation when it is on the classpath
    static {
        ReflectionFactory reflectionFactory = null;
        try {
            // Any of the caught failures leaves reflectionFactory null, and the next line then
            // substitutes the default.
            reflectionFactory = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException unused) {
        }
        factory = reflectionFactory == null ? new ReflectionFactory() : reflectionFactory;
    }
}
