package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * State of the karaoke screen: the lyric lines shown, replaced when lyrics are imported, edited or
 * cleared. The three names are one list.
 */
class KaraokeVM(application: Application) : BaseViewModel(application) {

    /** The lyric lines; update works from any thread, current reads the last value. */
    class Lines : MutableLiveData<Any?>() {
        fun update(lines: List<Any?>?) {
            if (Looper.myLooper() == Looper.getMainLooper()) value = lines else postValue(lines)
        }

        fun current(): Any? = value
    }

    @JvmField val lyricsLines = Lines()
    val lyricsInput: Lines get() = lyricsLines
    val lyricLines: Lines get() = lyricsLines
}
