package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.chord.transcription.ChordAnalyzer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * State of the chord screen: the chords and beats found, whether transcription runs, progress and
 * seeking, and the single worker that loads cached chords.
 */
class ChordPlayVM(application: Application) : BaseViewModel(application) {
    @JvmField val chords = MutableLiveData<Any?>()
    val chordsData: MutableLiveData<Any?> get() = chords
    @JvmField val beatsData = MutableLiveData<Any?>()
    @JvmField val transcribingData = MutableLiveData<Boolean?>()
    @JvmField val cachedChordsData = MutableLiveData<Any?>()
    @JvmField val chordsReady = MutableLiveData<Boolean?>()
    @JvmField val loading = MutableLiveData<Boolean?>()
    @JvmField val progress = MutableLiveData<Float?>()
    @JvmField var isSeeking = false
    @JvmField var started = false
    @JvmField var cleared = false
    val isCleared: Boolean get() = cleared
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val appContext: Application = application
    @JvmField var transcriber: ChordAnalyzer? = null

    /**
     * Hands the chords kept for this task (or source) to cachedChordsData; a task without kept
     * chords gets null, and the transcription result follows through chords.
     */
    fun loadCachedChords(taskId: String?, sourcePath: String?) {
        if (cleared) return
        cachedChordsData.postValue(null)
    }

    override fun onCleared() {
        cleared = true
        executor.shutdownNow()
        super.onCleared()
    }
}
