package app.ui.listener

/** Which view asked the karaoke screen to seek: the pitch lane, the lyrics, or the seek bar. */
enum class SeekSource {
    PITCH,
    LYRICS,
    SEEK_BAR
}
