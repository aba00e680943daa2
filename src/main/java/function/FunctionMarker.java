package function;

/** Marks a function type (the functional.Function0..7 interfaces and callables). */
public interface FunctionMarker {
}
