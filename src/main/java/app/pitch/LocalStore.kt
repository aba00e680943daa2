package app.pitch

import android.content.Context
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

/**
 * Keeps extracted pitch curves on disk: each curve lives in the file its track's cache path names
 * (completed time, whether complete, then the per-frame values); a committed key is remembered
 * in the app's preferences as a finished extraction.
 */
class LocalStore(context: Context) {
    private val prefs = context.getSharedPreferences("pitch_cache", Context.MODE_PRIVATE)

    fun load(track: String): CachedCurve? {
        val file = File(track)
        if (!file.isFile) return null
        DataInputStream(file.inputStream().buffered()).use { input ->
            val completedMs = input.readLong()
            val fullyComplete = input.readBoolean()
            val count = input.readInt()
            val curve = ArrayList<Float>(count)
            repeat(count) { curve.add(input.readFloat()) }
            return CachedCurve(completedMs, fullyComplete, curve)
        }
    }

    fun save(track: String, curve: CachedCurve) {
        val file = File(track)
        file.parentFile?.mkdirs()
        DataOutputStream(file.outputStream().buffered()).use { out ->
            out.writeLong(curve.completedMs)
            out.writeBoolean(curve.fullyComplete)
            out.writeInt(curve.curve.size)
            for (value in curve.curve) out.writeFloat(value)
        }
    }

    fun commit(key: String) {
        prefs.edit().putLong(key, System.currentTimeMillis()).apply()
    }
}
