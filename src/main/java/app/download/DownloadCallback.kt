/*
 * Implements an OkHttp callback that serves two unrelated roles depending on which constructor
 * built it, with the same five fields holding different things in each. In the first role it keeps
 * pending timeout runnables keyed by scheduler token, posts each on a handler 90 minutes out and
 * unposts it on cancel, with the map guarded by a lock. In the second role it streams one URL's
 * response into a part file, resuming or restarting by status code, reports throttled progress and
 * completion to a Downloader, then moves the result to its final file. Each method casts fields to
 * one role's types, so only the methods matching the constructor used will work.
 */
package app.download

import android.os.Handler
import app.common.DualResult
import app.core.BillingSetupHolder
import app.download2.DownloadRecord
import app.download2.Downloader
import app.download2.FileUtils
import util.TimeFormat
import okhttp3.Call as RunningTask
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody
import app.scheduling.SchedulerToken
import app.dispatch.SwitchRunnable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class DownloadCallback : Callback {
    /**
     * Holds the DualResult whose handler posts timeouts in the first role, and the download URL in
     * the second.
     */
    val scheduler: Any?
    val partFile: Any?
    val timeoutMillis: Long
    /**
     * The monitor that guards pendingTimeouts in the first role; the destination file in the
     * second.
     */
    val lock: Any
    /**
     * The token-to-runnable map in the first role, so that a timeout can be found and cancelled
     * later; the Downloader that receives events in the second.
     */
    val pendingTimeouts: Any?

    constructor(runnableScheduler: DualResult, holder: BillingSetupHolder?) {
        this.scheduler = runnableScheduler
        this.partFile = holder
        this.timeoutMillis = TimeUnit.MINUTES.toMillis(90L)
        this.lock = Any()
        this.pendingTimeouts = LinkedHashMap<SchedulerToken?, Runnable>()
    }

    constructor(downloader: Downloader, url: String, retryDelayMillis: Long, partFile: File, finalFile: File) {
        this.pendingTimeouts = downloader
        this.scheduler = url
        this.timeoutMillis = retryDelayMillis
        this.partFile = partFile
        this.lock = finalFile
    }

    @Suppress("UNCHECKED_CAST")
    fun scheduleTimeout(token: SchedulerToken?) {
        // The runnable is stored before it is posted so that cancelTimeout can find it; a second
        // call with the same token replaces the map entry but leaves the earlier runnable posted.
        val runnable = SwitchRunnable(5, this, token)
        synchronized(lock) {
            (pendingTimeouts as LinkedHashMap<SchedulerToken?, Runnable>).put(token, runnable)
        }
        ((this.scheduler as DualResult).handler as Handler).postDelayed(runnable, this.timeoutMillis)
    }

    @Suppress("UNCHECKED_CAST")
    fun cancelTimeout(token: SchedulerToken) {
        // The entry is removed under the lock and unposted only if it existed, so cancelling an
        // unknown or already cancelled token does nothing.
        val runnable = synchronized(lock) { (pendingTimeouts as LinkedHashMap<SchedulerToken?, Runnable>).remove(token) }
        if (runnable != null) {
            ((this.scheduler as DualResult).handler as Handler).removeCallbacks(runnable)
        }
    }



    /**
     * Transport failures, where no HTTP response arrived, are passed to the Downloader for this
     * URL along with the exception message.
     */
    override fun onFailure(call: RunningTask, exception: IOException) {
        val msg = exception.message
        Downloader.postDownloadKey(this.pendingTimeouts as Downloader?, this.scheduler as String?, msg)
    }

    override fun onResponse(call: RunningTask, response: Response) {
        val responseBody: ResponseBody = response.body!!
        val contentLength: Long = responseBody.contentLength()
        // Resume arithmetic: with 4000 bytes already on disk and a 206 body of 6000, total is
        // 10000 and downloaded starts at 4000; the 200 branch resets both.
        var total = (contentLength + timeoutMillis).toInt()
        var downloaded = timeoutMillis.toInt()
        val httpCode = response.code

        var fileOutputStream: FileOutputStream? = null

        var inputStream: InputStream? = null
        try {
            when (httpCode) {
                // 206 means the server honoured the range, so bytes are appended to the existing
                // part file.
                HttpURLConnection.HTTP_PARTIAL -> {
                    fileOutputStream = FileOutputStream(partFile as File, true)
                }

                // 200 means the full body starts from byte zero, so the part file is truncated and
                // progress restarts at 0.
                HttpURLConnection.HTTP_OK -> {
                    downloaded = 0
                    total = responseBody.contentLength().toInt()
                    fileOutputStream = FileOutputStream(partFile as File)
                }

                // 416 is treated as the part file already being complete, so the file is finalized
                // without reading the body.
                416 -> {
                    var finalFile: File
                    // Copying to the final file is tried first; if that fails, the part file is
                    // renamed with .tmp swapped for the URL's extension, and if the rename also
                    // fails, the part file itself is reported.
                    val isCopied = FileUtils.copyFile(
                        (partFile as File).absolutePath,
                        ((lock as File).absolutePath),
                        true
                    )
                    if (isCopied) {
                        finalFile = this.lock as File
                    } else {
                        finalFile = File(
                            (partFile as File).absolutePath.replace(
                                ".tmp".toRegex(),
                                Downloader.getUrlExtension(this.scheduler as String?)
                            )
                        )
                        if (!(partFile as File).renameTo(finalFile)) {
                            finalFile = (partFile as File)
                        }
                    }
                    val record = DownloadRecord()
                    record.url = (this.scheduler as String?)
                    record.file = finalFile
                    // Event 2 carries the finished record; postDownloadKey is then also called
                    // with the response message, as in the other branches that skip streaming.
                    TimeFormat.sendEvent((this.pendingTimeouts as Downloader?), 2, record)
                    Downloader.postDownloadKey(this.pendingTimeouts as Downloader?, this.scheduler as String?, response.message)
                    return

                }

                else -> {
                    // Any other status ends the download without touching the file and passes the
                    // status message on.
                    Downloader.postDownloadKey(this.pendingTimeouts as Downloader?, this.scheduler as String?, response.message)
                    return
                }
            }

            var lastTime = 0L
            // The initial progress report uses status 0, while updates inside the loop use 3.
            TimeFormat.sendProgress(this.pendingTimeouts as Downloader?, 0, total, downloaded, this.scheduler as String?)
            inputStream = responseBody.byteStream()
            val buffer = ByteArray(10240)
            var read: Int

            // Copies in 10 KiB chunks until end of stream; each chunk advances downloaded, so
            // progress includes bytes from an earlier partial download.
            while ((inputStream.read(buffer).also { read = it }) != -1) {
                fileOutputStream.write(buffer, 0, read)

                downloaded += read
                val curTime = System.currentTimeMillis()
                // progress updates are throttled to one per 300 ms
                if (curTime - lastTime > 300L) {
                    TimeFormat.sendProgress(this.pendingTimeouts as Downloader?, 3, total, downloaded,
                        this.scheduler as String?
                    )
                    lastTime = curTime
                }
            }
            // The stream is closed before copying so that all bytes are flushed to the part file.
            fileOutputStream.close()

            var finalFile: File

            val isCopied = FileUtils.copyFile(
                (partFile as File).absolutePath,
                (this.lock as File).absolutePath,
                true
            )

            if (isCopied) {
                finalFile = this.lock as File
            } else {
                finalFile = File(
                    (partFile as File).absolutePath.replace(
                        ".tmp".toRegex(),
                        Downloader.getUrlExtension(this.scheduler as String?)
                    )
                )
                if (!(partFile as File).renameTo(finalFile)) {
                    finalFile = (partFile as File)
                }
            }

            val record = DownloadRecord()
            record.url = (this.scheduler as String?)
            record.file = finalFile
            TimeFormat.sendEvent((this.pendingTimeouts as Downloader?), 2, record)

        } catch (e: Exception) {
            // Exceptions from a cancelled call are dropped, so a cancellation is not reported as a
            // download error.
            if (!call.isCanceled()) {
                Downloader.postDownloadKey(this.pendingTimeouts as Downloader?, this.scheduler as String?, e.message)
            }
        } finally {
            // Runs on every exit path, including the early returns; closing the already closed
            // output stream a second time is harmless.
            try {

                fileOutputStream?.close()
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Closed after the inner try, so a failure while closing the streams cannot skip
            // closing the body.
            responseBody.close()
        }
    }
}
