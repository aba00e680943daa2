/*
 * Keeps a size-capped directory of checkpoint files under the app cache directory, where each key
 * owns a ".ckpt" file, a ".ckpt.meta" file and a transient ".ckpt.meta.tmp" file. Metadata is
 * written to the temp file first and then renamed over the meta file. trimToSize deletes the
 * oldest unprotected files once the directory grows past the cap. Only delete takes the exposed
 * lock; removeFiles, writeMeta and trimToSize do not synchronize on it themselves.
 */
package app.chord.transcription

import android.content.Context
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

internal class ChordCheckpointCache(context: Context) {
    @JvmField val checkpointDir = File(context.applicationContext.cacheDir, "chord_ckpt")
    /**
     * The cap is 64 MiB, or 67,108,864 bytes, counted over every non-temp file in the directory.
     */
    private val maxBytes = 64L * 1024L * 1024L
    @JvmField val lock = Any()

    fun ckptFile(cacheKey: String): File = File(checkpointDir, "$cacheKey.ckpt")

    fun metaFile(cacheKey: String): File = File(checkpointDir, "$cacheKey.ckpt.meta")

    /**
     * Each delete is wrapped on its own, so an exception on one file still lets the other two be
     * attempted.
     */
    fun removeFiles(cacheKey: String) {
        runCatching { ckptFile(cacheKey).delete() }
        runCatching { metaFile(cacheKey).delete() }
        runCatching { File(checkpointDir, "$cacheKey.ckpt.meta.tmp").delete() }
    }

    fun delete(cacheKey: String) {
        synchronized(lock) {
            removeFiles(cacheKey)
        }
    }

    /**
     * Nothing here creates checkpointDir, so opening the stream throws if the directory is
     * missing. If the rename fails, the old meta file is already gone and the temp file is
     * removed, which leaves the key with no meta file.
     */
    fun writeMeta(cacheKey: String, ckptBytes: Int) {
        val tmp = File(checkpointDir, "$cacheKey.ckpt.meta.tmp")
        DataOutputStream(BufferedOutputStream(FileOutputStream(tmp))).use { out ->
            out.writeInt(0x434B4D31) // "CKM1"
            out.writeInt(1) // format version
            out.writeInt(ckptBytes)
        }
        val dst = metaFile(cacheKey)
        if (dst.exists()) {
            dst.delete()
        }
        if (!tmp.renameTo(dst)) {
            tmp.delete()
        }
    }

    fun trimToSize(protectedKeys: Set<String>) {
        // listFiles returns null for a missing directory; orEmpty turns that into an empty list,
        // so the total is 0 and the method returns early.
        val files = checkpointDir.listFiles()?.filter { it.isFile && !it.name.endsWith(".tmp") }.orEmpty()
        var total = files.sumOf { it.length() }
        if (total <= maxBytes) return
        // Evict the oldest files not belonging to a protected key until the cache fits again.
        val evictable = files
            .asSequence()
            .filter { file -> protectedKeys.none { key -> file == ckptFile(key) || file == metaFile(key) } }
            .toMutableList()
        // Ascending modification time puts the oldest files first.
        evictable.sortBy { it.lastModified() }
        for (file in evictable) {
            // Example: a total of 70 MiB with unprotected files of 4 MiB and then 3 MiB deletes
            // both, ending at 63 MiB. A failed delete leaves the total unchanged. If protected
            // files alone exceed the cap, the loop ends still over it.
            if (total > maxBytes) {
                val size = file.length()
                if (file.delete()) {
                    total -= size
                }
            }
        }
    }
}
