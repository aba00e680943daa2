/*
 * Holds a billing feature as three Int values with value equality, so two instances with the same
 * id, name and icon compare equal and hash alike.
 */
package donate.billing

class Feature(
    @JvmField val id: Int,
    @JvmField val name: Int,
    @JvmField val icon: Int,
) {
    /**
     * Always null, so it never tells two features apart and adds 0 to the hash.
     */
    val color: Int? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Feature) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (icon != other.icon) return false
        if (color != other.color) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name
        result = 31 * result + icon
        result = 31 * result + (color ?: 0)
        return result
    }

    override fun toString(): String {
        return "Feature(id=$id, name=$name, icon=$icon, color=$color)"
    }

}
