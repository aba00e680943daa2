package vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.chord.transcription.ChordAnalyzer
import chord.view.Chord
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * State of the chord screen. The screen observes four values, each under the name it uses:
 * the chord segments ([beatsData], a List of [Chord]), whether they are ready ([transcribingData];
 * false when transcription failed or could not run), the transcription progress 0..1
 * ([cachedChordsData]) and the tempo in bpm ([chordsData]).
 *
 * The chords of a task are kept in a small file (under filesDir/chords, named by the task id, or
 * by the source path when there is none), written when a transcription ends and read back by
 * [loadCachedChords] when the screen opens again.
 */
class ChordPlayVM(application: Application) : BaseViewModel(application) {
    @JvmField val chords = MutableLiveData<Any?>()
    @JvmField val chordsReady = MutableLiveData<Boolean?>()
    @JvmField val progress = MutableLiveData<Float?>()
    @JvmField val tempo = MutableLiveData<Int?>()

    @JvmField val beatsData = chords
    @JvmField val transcribingData = chordsReady
    @JvmField val loading = chordsReady
    @JvmField val cachedChordsData = progress
    @JvmField val chordsData = tempo

    @JvmField var isSeeking = false
    @JvmField var started = false
    @JvmField var cleared = false
    val isCleared: Boolean get() = cleared
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val appContext: Application = application
    @JvmField var transcriber: ChordAnalyzer? = null

    /** The file the chords of this screen's task are kept in; set by [loadCachedChords]. */
    @Volatile var cacheFile: File? = null

    /**
     * Hands the chords kept for this task (or source) to [beatsData] and marks them ready. Nothing
     * is posted when none are kept: the transcription's result follows.
     */
    fun loadCachedChords(taskId: String?, sourcePath: String?) {
        if (cleared) return
        val name = if (!taskId.isNullOrEmpty()) "task_$taskId" else if (!sourcePath.isNullOrEmpty()) {
            "src_" + MessageDigest.getInstance("MD5").digest(sourcePath.toByteArray())
                .joinToString("") { "%02x".format(it.toInt() and 0xff) }
        } else {
            return
        }
        val file = File(File(appContext.filesDir, "chords"), "$name.json")
        cacheFile = file
        val kept = runCatching { readChords(file) }.getOrNull() ?: return
        if (kept.isEmpty() || cleared) return
        chords.postValue(kept)
        chordsReady.postValue(true)
    }

    /** Keeps the transcribed chords for the next opening of this task. */
    fun keepChords(list: List<Chord>) {
        val file = cacheFile ?: return
        val array = JSONArray()
        for (chord in list) {
            array.put(JSONObject().put("tone", chord.tone).put("name", chord.chordName)
                .put("start", chord.startTime).put("end", chord.endTime))
        }
        runCatching {
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".tmp")
            tmp.writeText(array.toString())
            if (!tmp.renameTo(file)) tmp.delete()
        }
    }

    override fun onCleared() {
        cleared = true
        executor.shutdownNow()
        transcriber?.cancel()
        super.onCleared()
    }

    companion object {
        @JvmStatic
        fun readChords(file: File): List<Chord>? {
            if (!file.isFile) return null
            val array = JSONArray(file.readText())
            return List(array.length()) { i ->
                val o = array.getJSONObject(i)
                Chord(o.getString("tone"), o.optString("name", ""), o.getInt("start"), o.getInt("end"))
            }
        }
    }
}
