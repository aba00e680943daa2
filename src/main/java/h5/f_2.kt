/*
 * Supplies one shared two-argument function reference, a, named createSegment for reflection.
 * Calling it builds a j_2 from a sequence number and an optional previous j_2, with 0 always
 * passed as the third argument.
 */
package h5

import kotlin.jvm.internal.FunctionReferenceImpl

class f_2(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), (Long, j_2?) -> j_2 {

    override fun invoke(seq: Long, prev: j_2?): j_2 = j_2(seq, prev, 0)

    companion object {
        @JvmField
        val a = f_2(
            2, i_2::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
