package functional;

/** A function of one argument, raw: Kotlin's (Any?) -> Any?. */
public interface UnaryFunction extends kotlin.jvm.functions.Function1<Object, Object> {
}
