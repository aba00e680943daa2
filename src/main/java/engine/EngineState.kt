package engine

/** Progress of a running engine job: its state code and the last message posted for it. */
class EngineState {
    @Volatile
    @JvmField
    var state: Int = 0

    @Volatile
    @JvmField
    var lastMessage: String? = null
}
