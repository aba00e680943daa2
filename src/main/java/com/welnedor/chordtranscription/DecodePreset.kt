package com.welnedor.chordtranscription

/** Decoder tuning presets; TranscribeRequest maps each to a DecodeConfig. */
enum class DecodePreset {
    BALANCED,
    SUS_RECALL,
    COMPLEX_RECALL,
}
