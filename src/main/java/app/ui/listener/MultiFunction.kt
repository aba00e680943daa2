package app.ui.listener

import app.pitch.YinPitchDetector

/**
 * Two-argument callbacks chosen by kind. Kind 0 builds the pitch detector the karaoke screen's
 * reference curve is extracted with, for (sample rate, channel count): a YIN detector over 20 ms
 * blocks that reports every block. Other kinds only take note of their arguments.
 */
class MultiFunction(private val target: Any?, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        0 -> {
            val sampleRate = (first as Number).toInt()
            val block = maxOf(1, sampleRate / 50)
            YinPitchDetector(sampleRate, block, 1)
        }
        else -> Unit
    }
}
