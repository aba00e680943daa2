/*
 * Holds one stored event row. equals and hashCode compare id, name, params and timestamp only, so
 * two events differing just in requestId are equal.
 */
package app.analytics

class Event2 constructor(
        @JvmField val id: Int,
        @JvmField val name: String,
        @JvmField val params: Map<String, Any>,
        @JvmField val timestamp: Long
    ) {
    @JvmField
    var requestId: String? = null

    /**
     * Id 0 marks an event not yet stored. The timestamp is taken at the moment of construction.
     */
    constructor(name: String, params: Map<String, Any>) : this(0, name, params, System.currentTimeMillis())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Event2) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (params != other.params) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int = 31 * (31 * (31 * id + name.hashCode()) + params.hashCode()) + timestamp.hashCode()

    override fun toString(): String = "Event(id=$id, name=$name, params=$params, timestamp=$timestamp)"
}
