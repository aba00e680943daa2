package messaging

import app.transcription.assets.ResourceHelper
import engine.EngineState
import logging.LogSink

/**
 * Delivers a message posted through [ResourceHelper.postMessage] on the main thread: it becomes
 * the engine state's current code and message, and a line in the helper's log.
 */
class PostRunnable(private val helper: ResourceHelper, private val what: Int, private val message: String) : Runnable {
    override fun run() {
        (helper.context as? EngineState)?.let {
            it.state = what
            it.lastMessage = message
        }
        (helper.tintSets as? LogSink)?.add("$what: $message")
    }
}
