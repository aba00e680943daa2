package app.ui.listener

/** What the karaoke screen's player is doing: idle, recording over the track, or previewing a take. */
enum class PlayMode {
    IDLE,
    RECORDING,
    PREVIEW
}
