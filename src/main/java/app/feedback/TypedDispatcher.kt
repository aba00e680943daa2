package app.feedback

import audio.util.AdSessionHost
import android.content.Intent
import android.media.MediaCodec
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException
import audiorenderer.AudioEventRunnable
import audiorenderer.CodecAudioRenderer
import audiosink.AudioSinkListener
import chord.view.Chord
import codec.BoundedStore
import com.android.installreferrer.api.InstallReferrerStateListener
import com.bumptech.glide.b_2
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.dorvirix.feedbacklib.R.layout
import com.dorvirix.feedbacklib.activity.ConversationActivity
import com.dorvirix.feedbacklib.activity.FeedbackActivity
import com.dorvirix.feedbacklib.activity.MessageActivity
import com.dorvirix.feedbacklib.activity.PreviewPictureActivity
import connection.ConnectionPoolCore
import app.db2.DatabaseHelper
import app.db2.SqlQuery
import app.db2.StatementBinder
import decoder.BufferCryptoInfo
import decoder.CryptoSettings
import descriptors.TypeDescriptor
import dispatch.EventRunnable
import drm.KeySession
import drmevents.DrmEventDispatcher
import imagereader.ByteReader
import itemclick.OnItemClickListener
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import jsonio.BytePools
import jsonio.CacheKey
import jsonio.PoolConfig
import jsonio.StreamCharReader
import media.MediaConstants
import media.MimeKinds
import media.TrackFormat
import mediacodec.BufferEnqueuer
import model.Conversation
import media.listeners.SourceListener
import renderer.Capabilities
import requests.RequestFragment
import requests.RequestTreeNode
import requests.SupportRequestFragment
import runnables.IndexedRunnable
import sqldriver.SqlConnection
import sqldriver.SqlDriver
import sqlsupport.RawQuery
import sqlsupport.SqlConnectionAdapter
import tasks.TaskScheduler
import app.chord.transcription.ChordSegment
import app.chord.transcription.TranscribeResult
import app.core2.AndroidUtil
import util.Platform
import video.FrameListener
import video.VideoRenderer
import vocal.remover.backing.tracks.acapella.extractor.song.maker.viewmodel.ChordPlayVM

/**
 * One object plays many listener and driver roles: kind picks the role and target holds the object
 * it acts on. Each method casts target to the type it needs, so calling a method meant for another
 * kind throws ClassCastException.
 */
class TypedDispatcher(@JvmField var target: Any?, @JvmField val kind: Int) : InstallReferrerStateListener, ByteReader, OnItemClickListener, SourceListener, RequestTreeNode, KeySession, AudioSinkListener, SqlDriver, SqlQuery, BufferEnqueuer, FrameListener {
    override fun readUInt16(): Int {
        // Big-endian: Kotlin evaluates left to right, so the first byte read is the high byte. For
        // example, bytes 0x12 then 0x34 give 0x1234 (4660).
        return (readUInt8().toInt() shl 8) or readUInt8().toInt()
    }

    override fun queueSecureInput(i1: Int, b_: BufferCryptoInfo, l: Long, i2: Int) {
        val i3 = b_.frameworkInfo
        val mediaCodec: MediaCodec = target as MediaCodec

        mediaCodec.queueSecureInputBuffer(i1, 0, i3, l, i2)
    }

    override fun setParameters(parameters: Bundle) {
        val mediaCodec: MediaCodec = target as MediaCodec
        mediaCodec.setParameters(parameters)
    }

    override fun onFirstFrameRendered() {
        val renderer = target as VideoRenderer
        AndroidUtil.checkState(renderer.displaySurface)
        val surface = renderer.displaySurface
        val dispatcher = renderer.eventDispatcher
        val handler = dispatcher.handler as Handler?
        if (handler != null) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            handler.post(EventRunnable(dispatcher, surface, elapsedRealtime, 2))
        }
        renderer.firstFrameRendered = true
    }

    override fun queueInput(i1: Int, i2: Int, l: Long, i3: Int) {
        val mediaCodec: MediaCodec = target as MediaCodec
        mediaCodec.queueInputBuffer(i1, 0, i2, l, i3)
    }

    override fun bindTo(d_: StatementBinder) {
        val queryObj: RawQuery = target as RawQuery
        val length: Int = queryObj.bindingTypes.size
        var i1: Int = 1
        // Binding indices start at 1, so slot 0 of each array is never bound. Type codes 3 and 4
        // need non-null values or !! throws. Unknown codes bind nothing.
        while (i1 < length) {
            when (queryObj.bindingTypes[i1]) {
                1 -> d_.bindLong(i1, queryObj.longBindings[i1])
                2 -> d_.bindDouble(i1, queryObj.doubleBindings[i1])
                3 -> d_.bindString(i1, queryObj.stringBindings[i1]!!)
                4 -> d_.bindBlob(i1, queryObj.blobBindings[i1]!!)
                5 -> d_.bindNull(i1)
            }
            i1++
        }
    }

    override fun flush() {
    }

    override fun shutdown() {
    }

    override fun open(fileName: String): SqlConnection {
        return SqlConnectionAdapter((target as DatabaseHelper).openWritable())
    }

    override fun readUInt8(): Short {
        val stream: InputStream = target as InputStream
        val read = stream.read()
        // read() returns 0..255 or -1. End of stream throws instead of returning -1, so callers
        // never mistake it for a byte.
        if (read == -1) throw EndOfFileException()
        return read.toShort()
    }

    override fun start() {
    }

    override fun onFrameDropped() {
        val renderer = target as VideoRenderer
        renderer.updateDroppedCounters(0, 1)
    }

    /**
     * Returns how many bytes were actually skipped, and 0 for a negative count. For example,
     * skipping 10 bytes with 4 left returns 4.
     */
    override fun skip(l: Long): Long {
        if (l < 0) return 0
        var p = l
        while (p > 0) {
            val stream = target as InputStream
            val v = stream.skip(p)
            if (v > 0) {
                p -= v
                continue
            }
            // skip() may return 0 before the end of the stream. Reading one byte tells a stall
            // from the real end, so the loop cannot spin.
            if (stream.read() == -1) break
            p--
        }
        return l - p
    }

    override fun onItemClick(position: Int) {
        if (kind == 2) {
            val a_ = target as ConversationActivity
            // position indexes the adapter's item list. Kind 2 opens that conversation, and any
            // other kind just closes the preview.
            val conversation = (a_.conversationAdapter.items as ArrayList<*>)[position] as Conversation
            val intent = Intent(a_, MessageActivity::class.java)
            intent.putExtra("conversation", conversation)
            a_.startActivity(intent)
            return
        }
        (target as PreviewPictureActivity).finish()
    }

    override fun onSource(s: String?) {
        val baseActivity1 = target as FeedbackActivity
        if (s != null) {
            baseActivity1.picturePaths.add(s)
            val imageView = LayoutInflater.from(baseActivity1).inflate(layout.layout_picture_item, baseActivity1.pictureContainer, false) as ImageView
            b_2.b(baseActivity1).f.e(baseActivity1).j(s).t(imageView)
            // The path is kept in the tag so the shared click listener can tell which picture was
            // tapped.
            imageView.tag = s
            baseActivity1.pictureContainer.addView(imageView)
            imageView.setOnClickListener(baseActivity1.pictureClickListener)
        }
    }

    override fun onVideoSizeChanged() {
    }

    override fun getSql(): String {
        return (target as RawQuery).sql
    }


    override fun toString(): String {
       return when(kind) {
            7 -> {
               super.toString() + "{fragment=" + (target as RequestFragment) + "}"
            }
            8 -> {
                super.toString() + "{fragment=" + (target as SupportRequestFragment) + "}"
            }
          else -> super.toString()
        }
    }

    /**
     * kind picks an empty container for target. Kind 23 leaves it null, and any unlisted kind gets
     * a ConcurrentHashMap.
     */
    constructor(kind: Int) : this(
        when (kind) {
            13 -> BoundedStore(20)
            20 -> LinkedHashSet<Any?>()
            21 -> AdSessionHost(24)
            22 -> CopyOnWriteArrayList<Any?>()
            23 -> null
            else -> ConcurrentHashMap<Any?, Any?>(16)
        },
        kind
    )

    constructor(openHelper: DatabaseHelper) : this(openHelper, 16)

    constructor(
        maxIdleConnections: Int,
        keepAliveDuration: Long,
        timeUnit: TimeUnit,
    ) : this(
        ConnectionPoolCore(
            TaskScheduler.shared,
            maxIdleConnections,
            keepAliveDuration,
            timeUnit,
        ),
        14
    )

    constructor(stream: InputStream) : this(StreamCharReader(stream, Charsets.UTF_8), 10)

    fun canHandle(p0: String?): Boolean {
        return false
    }

    fun acquire(b_: DrmEventDispatcher?) {
    }

    fun onAudioSinkError(e1: Exception?) {
        AndroidUtil.logError("MediaCodecAudioRenderer", "Audio sink error", e1)
        val a = (target as CodecAudioRenderer).eventDispatcher
        val handler = a.handler as Handler?
        if (handler != null) {
            handler.post(AudioEventRunnable(a, e1, 4))
        }

    }
    fun getUuid(): UUID {
        return MediaConstants.NIL_UUID
    }
    fun getError(): DrmSessionException {
        return target as DrmSessionException
    }

    fun getCryptoConfig(): CryptoSettings? {
        return null
    }
    fun getState(): Int {
        return 1
    }
    /**
     * A missing or non-image MIME type gets 0. HEIC/HEIF need SDK 26 and AVIF needs SDK 34 to get
     * 4. Below those levels, and for unlisted image types, the result is 1.
     */
    fun getCapabilities(p: TrackFormat) : Int {
        val m = p.sampleMimeType
        if (m == null || !MimeKinds.isImage(m)) return Capabilities.create(0, 0, 0, 0)
        val sdkInt = Platform.sdkInt

        return when (m) {
            "image/jpeg", "image/webp", "image/bmp", "image/png" -> Capabilities.create(4, 0, 0, 0)
            "image/heic", "image/heif" -> if (sdkInt >= 26) Capabilities.create(4, 0, 0, 0) else Capabilities.create(1, 0, 0, 0)
            "image/avif" -> if (sdkInt >= 34) Capabilities.create(4, 0, 0, 0) else Capabilities.create(1, 0, 0, 0)
            else -> Capabilities.create(1, 0, 0, 0)
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }

    /**
     * The setup result code is posted to the main-thread handler. If that handler is null the
     * result is dropped, and any Throwable is swallowed so it never leaves this callback.
     */
    override fun onInstallReferrerSetupFinished(i1: Int) {

        try {
            val poster = MainThreadPoster.instance
            val task = IndexedRunnable(i1, 3, this)
            val handler = poster.handler
            if (handler != null) {
                handler.post(task)
            }
        } catch (error: Throwable) {
        }
    }

    fun lookup(descriptor: TypeDescriptor, index: CacheKey?): Any? {
        // Returns null when the descriptor has no inner map or the key is absent.
        return (target as ConcurrentHashMap<TypeDescriptor, Map<CacheKey?, Any?>>)[descriptor]?.get(index)
    }

    fun recycle() {
            val reader = target as StreamCharReader
            val instance = BytePools.shared
            val array = reader.byteBuffer.array()
            // Locking the pool keeps the byte count and the array list consistent with each other.
            synchronized(instance) {
                val i = instance.bytesTotal
                // The pool only counts half of each returned array against its limit.
                if (array.size + i < PoolConfig.maxBytes) {
                    instance.bytesTotal = i + (array.size / 2)
                    instance.arrays.addLast(array)
                }
            }
    }

    fun release(b_: DrmEventDispatcher?) {
    }

    fun updateChords(a_: TranscribeResult) {
        val vm = target as ChordPlayVM
        // A cleared view model gets no further chord or ready updates.
        if (vm.isCleared) return
        val y = vm.chords
        val segments = a_.segments
        val collection = ArrayList<Chord>(segments.size)

        for (next1 in segments as List<ChordSegment>) {
            val a = next1.label
            val length = a.length
            val end = next1.end
            val a1 = next1.start

            // An empty label or "N" means no chord. Otherwise the text before the first colon is
            // the root and the rest is the quality. "C:maj7" gives "C" and "maj7", "A:min:7" gives
            // "A" and "min:7", and "G" gives "G" and "".
            val chord = if (length == 0 || a == "N") {
                Chord("N", "", a1, end)
            } else {
                val l1: Int = a.indexOf(':')
                if (l1 < 0) {
                    Chord(a, "", a1, end)
                } else {
                    val substring1 = a.substring(0, l1)
                    val substring2 = a.substring(l1 + 1)
                    Chord(substring1, substring2, a1, end)
                }
            }

            collection.add(chord)
        }

        y.i(collection)
        (target as ChordPlayVM).chordsReady.i(true)
    }
}
