package vocal.remover.backing.tracks.acapella.extractor.song.maker.view.widget.karaoke.pitch

/** Which pitch detector a karaoke session uses for the live (mic) pitch. */
enum class PitchBackend { FAST_YIN, CREPE, SPICE, FCPE }
