package app.ui.listener

import app.pitch.YinPitchDetector

/**
 * Two-argument callbacks chosen by kind. Kind 0 builds the pitch detector the karaoke screen's
 * reference curve is extracted with, for (sample rate, channel count): a YIN detector that mixes
 * each frame's channels down and reports every 10 ms, as AppUtils.createPitchDetector's YIN
 * backend does by default. Other kinds only take note of their arguments.
 */
class MultiFunction(private val target: Any?, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        0 -> {
            val sampleRate = (first as Number).toInt()
            val channels = maxOf(1, (second as Number).toInt())
            YinPitchDetector(sampleRate, channels, maxOf(1, sampleRate / 100))
        }
        else -> Unit
    }
}
