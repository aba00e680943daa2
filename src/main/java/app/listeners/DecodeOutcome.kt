package app.listeners

/**
 * What a finished wait hands back: which case asked (switchId) and for whom (target).
 * CallbackDispatcher is one, with its mode as the switch id.
 */
open class DecodeOutcome(@JvmField val switchId: Int, @JvmField val target: Any?)
