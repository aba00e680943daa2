/*
 * Turns a shared JSON object reference into a key-to-string lookup, reading the reference's
 * current object on each call.
 */
package app.ads2

import com.google.gson.JsonObject
import java.util.function.UnaryOperator
import kotlin.jvm.internal.Ref

class AdapterDataLookup(private val adapterData: Ref.ObjectRef<JsonObject>) : UnaryOperator<String> {
    override fun apply(key: String): String {
        return adapterData.element.getStringValue(key);
    }

}
