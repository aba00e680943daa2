/*
 * Annotated type view that reports its classifier, its type arguments and whether it is marked
 * nullable.
 */
package app.reflect.kotlin;

import java.util.List;

public interface ReflectTypeInfo extends ReflectAnnotated {
    ReflectClassifier getType();

    List getArguments();

    boolean isMarkedNullable();
}
