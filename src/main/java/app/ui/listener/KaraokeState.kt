package app.ui.listener

/** Where the karaoke screen's recorder stands: idle, recording the voice, or previewing the take. */
enum class KaraokeState {
    IDLE,
    RECORDING,
    PREVIEW
}
