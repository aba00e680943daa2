package com.welnedor.chordtranscription

/** A chord transcription failure with its [errorCode]. */
class TranscribeException(
    val errorCode: TranscribeErrorCode,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
