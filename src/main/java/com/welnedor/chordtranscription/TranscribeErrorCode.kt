package com.welnedor.chordtranscription

/** Why a chord transcription failed; carried by [TranscribeException]. */
enum class TranscribeErrorCode {
    INVALID_ARGUMENT,
    FILE_NOT_FOUND,
    AUDIO_DECODE_FAILED,
    MODEL_NOT_FOUND,
    MODEL_INFERENCE_FAILED,
    INTERNAL,
}
