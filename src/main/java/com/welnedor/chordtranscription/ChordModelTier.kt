package com.welnedor.chordtranscription

/** The chord model to run, by the asset that holds it. */
enum class ChordModelTier(val assetPath: String) {
    FOLD_5("chord_transcription/chord.onnx"),
}
