package locale

import util.TimeFormat
import vocal.remover.backing.tracks.acapella.extractor.song.maker.App
import java.util.Locale

/** The locale the app shows its texts in. */
fun App.getAppLocale(): Locale = TimeFormat.getLocale(this)
