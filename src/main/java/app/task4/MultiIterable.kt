/*
 * Picks an iterator by kind: 0 and 1 cast the payload and wrap it, while any other kind walks the
 * Array inside a MultiTask payload through IteratorWrapper.
 */
package app.task4

import n5.x_2

class MultiIterable(val payload: Any?, val kind: Int) : Iterable<Any?> {

    override operator fun iterator(): Iterator<Any?> {
        when (kind) {
            0 -> {
                payload as T4.f_2

                return T4.e_2(payload)
            }
            1 -> {
                payload as x_2
                return kotlin.jvm.internal.a_2(payload)
            }
            else -> {
                payload as MultiTask
                return IteratorWrapper((payload.payload as Array<*>).iterator())
            }
        }
    }
}
