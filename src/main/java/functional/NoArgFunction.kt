package functional

/** A function of no arguments: Kotlin's () -> R. */
interface NoArgFunction<out R> : kotlin.Function0<R>
