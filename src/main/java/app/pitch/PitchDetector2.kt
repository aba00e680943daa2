package app.pitch

import android.content.Context

/** The CREPE backend: a [CrepeFramePitchDetector] emitting one pitch per [windowSize] input samples. */
fun PitchDetector2(context: Context, sampleRate: Int, hopSize: Int, windowSize: Int = sampleRate / 100): PitchDetector =
    CrepeFramePitchDetector(context, sampleRate, hopSize, windowSize)
