package functional

/** A function of one argument: Kotlin's (P) -> R. */
interface OneArgFunction<in P, out R> : kotlin.Function1<P, R>
