package audio.util

/** App-wide switches read through AppUtils; off until set. */
object AppFlags {
    @JvmField
    var enabled: Boolean = false
}
