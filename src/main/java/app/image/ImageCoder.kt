/*
 * Bundles several roles in one class, with the constructor's type code choosing some behaviours:
 * it creates SHA-256 digest adapters, writes GIF resources to files, builds stream decoders and
 * points a MediaMetadataRetriever at a descriptor or buffer. The companion holds standalone
 * helpers for model output: native-order float buffers, classifying outputs by name and shape,
 * merging overlapping note ranges and hashing MIDI notes. The only instance state is type.
 */
package app.image

import encoding.EncodeOptions
import encoding.ResourceEncoder
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.ParcelFileDescriptor
import android.util.Log
import app.pitch.NoteType
import app.util2.ConfigListener
import audio.util.AppUtils
import resource.Resource
import com.bumptech.glide.load.EncodeStrategy
import bitmap.BitmapPool
import transcode.ObjectFactory
import app.loader.Decoder
import app.loader.ModelHandler
import app.loader.ModelLoaderRegistry
import app.loader.StreamModel
import app.loader.StringOrUrlLoader
import decoder.VideoFrameDecoder
import datasource.ByteBufferDataSource
import datasource.DataSource2
import gif.GifDrawableRef
import notes.MidiNote
import notes.NoteRange
import lifecycle.Disposable
import lifecycle.Listenable
import lifecycle.ListenerCallback
import strings.containsText
import lists.IndexUtils
import buffers.GifWriter
import writer.ImageWriter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

class ImageCoder(type: Int) : ConfigListener, ModelHandler, DataSource2, ResourceEncoder, ImageWriter, Listenable, Disposable {
    val type: Int

    init {
        this.type = type
    }

    override fun onRelease(listener: ListenerCallback?) {
    }

    override fun onAttach(listener: ListenerCallback?) {
        // Starts the listener at once on attach; a null listener throws NullPointerException.
        listener!!.onStart()
    }

    override fun reset() {
    }

    override fun create(): Any? {
        try {
            val md = MessageDigest.getInstance("SHA-256")
            return DigestAdapter(md)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        }
    }

    override fun getEncodeStrategy(options: EncodeOptions?): EncodeStrategy? {
        return EncodeStrategy.SOURCE
    }

    override fun encode(data: Any?, file: File?, options: EncodeOptions?): Boolean {
        // data must be a Resource holding a GifDrawableRef, or the cast below throws
        // ClassCastException.
        val resource: Resource<*> = data as Resource<GifDrawableRef>
        val drawable: GifDrawableRef = resource.get() as GifDrawableRef
        var result = false
        try {
            // The read-only view has its own position, so writing it out leaves the decoder
            // buffer's position unchanged.
            GifWriter.write(drawable.drawable.state.decoder.buffer.asReadOnlyBuffer(), file)
            result = true
        } catch (e: IOException) {
            // On failure the method returns false, logging only when the GifEncoder tag is
            // loggable at WARN (5).
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
        }
        return result
    }

    override fun createDecoder(loader: ModelLoaderRegistry): Decoder<*>? {
        // Type 5 gets a video frame decoder; every other type falls through to the string-or-URL
        // loader over the same stream loader.
        when (type) {
            5 -> {
                val modelLoader = loader.getLoader(StreamModel::class.java, InputStream::class.java)
                return VideoFrameDecoder(modelLoader)
            }
        }
        val modelLoader = loader.getLoader(StreamModel::class.java, InputStream::class.java)
        return StringOrUrlLoader(modelLoader, 1)
    }

    override fun transformBitmap(bitmap: Bitmap?, pool: BitmapPool?) {
    }

    fun createTranscoder(): ObjectFactory? {
        return ObjectFactory(this)
    }

    fun setDataSource(retriever: MediaMetadataRetriever?, source: Any?) {
        // The source must match the type: 11 an AssetFileDescriptor, read from its start offset
        // for its length; 12 a ByteBuffer; anything else a ParcelFileDescriptor; a mismatch throws
        // ClassCastException.
        when (type) {
            11 -> {
                val fd = source as AssetFileDescriptor
                retriever!!.setDataSource(
                    fd.fileDescriptor,
                    fd.startOffset,
                    fd.length
                )
            }
            12 -> {
                val buffer = source as ByteBuffer
                retriever!!.setDataSource(ByteBufferDataSource(buffer))
            }
            else -> {
                val fd = source as ParcelFileDescriptor
                retriever!!.setDataSource(fd.fileDescriptor)
            }
        }
    }

    companion object {
        fun allocateNativeBuffer(numFloats: Int): ByteBuffer {
            // Four bytes per float, so 264 floats take 1056 bytes; native order lets the buffer be
            // read as floats without byte swapping.
            val bytes = ByteBuffer.allocateDirect(4 * numFloats)
            return bytes.order(ByteOrder.nativeOrder())
        }

        fun classifyOutput(index: Int, name: String, shape: IntArray, dataSize: Int): NoteType {
            // Checks run on the lowercased name in order: statefulpartitionedcall suffixes, then
            // the 264 test, then identity, note and onset substrings, and last the index alone; an
            // empty shape counts as last dimension 0.
            val name = name.lowercase(Locale.ROOT)
            var lastDim = if (shape.isEmpty()) null else shape[shape.size - 1]
            if (lastDim == null) {
                lastDim = 0
            }
            if (containsText(name, "statefulpartitionedcall:1", false)) {
                return NoteType.NOTE
            }
            if (containsText(name, "statefulpartitionedcall:2", false)) {
                return NoteType.ONSET
            }
            if (containsText(name, "statefulpartitionedcall:0", false)) {
                return NoteType.CONTOUR
            }
            // && binds tighter than ||, so a size divisible by 264 counts only at index 0:
            // dataSize 528 at index 1 falls through.
            if (lastDim == 264 || dataSize % 264 == 0 && index == 0) {
                return NoteType.CONTOUR
            }
            if (containsText(name, "identity_1", false) || containsText(name, "note", false)) {
                return NoteType.NOTE
            }
            if (containsText(name, "identity_2", false) || containsText(name, "onset", false)) {
                return NoteType.ONSET
            }
            // Example: name "out", shape [1, 88], dataSize 88, index 1 matches no substring and 88
            // is not 264, so the result is NOTE.
            if (index == 1) {
                return NoteType.NOTE
            }
            return if (index == 2) {
                NoteType.ONSET
            } else {
                NoteType.UNKNOWN
            }
        }

        /**
         * Works in place and compares only neighbouring entries, so merging every overlap needs
         * the list sorted by start; a null list throws NullPointerException.
         */
        fun mergeOverlappingNotes(notes: MutableList<NoteRange?>?) {
            var index = 0
            while (index < IndexUtils.lastIndex(notes!!)) {
                val current = notes[index]!!
                val next = notes[index + 1]
                // Touching ranges merge too, and index stays put so the merged range is checked
                // against its new neighbour: [0,5], [3,8], [8,10] becomes [0,10].
                if (next!!.start <= current.end) {
                    val mergedEnd = Math.max(current.end, next.end)
                    notes[index] = NoteRange(current.start, mergedEnd)
                    notes.removeAt(index + 1)
                } else {
                    index++
                }
            }
        }

        fun noteHash(note: MidiNote): Long {
            val centsOverride = note.centsOverride
            // An override, when set, takes precedence over the offset.
            val centsValue = centsOverride ?: note.centsOffset
            // 31L forces Long arithmetic; pitch 60 and start time 10 give 1860 + 170 = 2030, plus
            // the scaled cents term.
            return 31L * note.pitch + 17L * note.startTime() +
                AppUtils.roundFloatToInt(centsValue * 100.0f)
        }
    }
}
