/*
 * Bundles several small unrelated helpers behind one class, with kind choosing the role and the
 * untyped data and size fields reused by each role. The roles are a growable long list, a char
 * buffer filled by append and read by toString, a variable-length integer reader, a parser that
 * turns a StateSet XML resource into states and variants, a lazily filled codec list, a
 * bitmap-to-bytes transformer, and billing actions run through zza. Each constructor sets up one
 * role, and a method from another role fails on its casts, so callers must stay with the methods
 * that match their constructor.
 */
package app.fontloader

import android.content.Context
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import androidx.constraintlayout.widget.R
import androidx.constraintlayout.widget.p_2
import androidx.constraintlayout.widget.q_2
import app.base.ExtractorInput
import app.billing.BillingConnection
import app.billing.BillingConstants2
import app.billing.BillingEventLogger
import app.billing.ServiceCallback
import app.codec.CodecSelector
import app.core.BillingSetupHolder
import app.core2.ParsableByteArray
import app.options.EncodeOptions
import app.resource.Resource
import app.resource.bytes.BytesResource
import app.transform.BodyTransformer
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzjd
import com.google.android.gms.internal.play_billing.zzp
import com.google.android.gms.internal.play_billing.zzr
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.ByteArrayOutputStream
import java.io.IOException

class MultiPurposeHolder : zzr, BodyTransformer, CodecSelector {

    /**
     * The payload for the current role: an array, a buffer, a state map, a list, a codec array, a
     * compress format or a billing object, depending on kind.
     */
    var data: Any? = null
     /**
      * Depending on the role, this is the count of used elements, a read position, the default
      * state id, the JPEG quality, the codec list selector or a billing operation code.
      */
     var size: Int = 0
    val kind: Int

    /**
     * Billing role: data is the connection and size is the operation code that zza reads.
     */
    constructor(billingClient: BillingConnection, billingType: Int, type: Int) {
        this.kind = type
        this.data = billingClient
        this.size = billingType
    }
    /**
     * Leaves data null so that the codec methods fill it on first use; size stays 0, which
     * MediaCodecList reads as REGULAR_CODECS. The enabled flag is not stored.
     */
    constructor(kind: Int, enabled: Boolean) {
        this.kind = kind
    }

    constructor(kind: Int) {
        this.kind = kind
        when (this.kind) {
            // Kind 6 starts the long list at a capacity of 32, which add doubles whenever it is
            // full.
            6 -> this.data = LongArray(32)
            // Kind 8 starts with an empty char buffer, which ensureCapacity grows on the first
            // non-empty append.
            8 -> this.data = CharArray(0)
            7 -> {
                // Default format
                val formatValue = Bitmap.CompressFormat.JPEG
                this.data = formatValue

                val quality = 100

                this.size = quality    }

             else -> {
                // All other kinds get an 8-byte scratch buffer, which fits readVarint's marker
                // byte plus at most seven more bytes.
                this.data = ParsableByteArray(8)
                }
         }
        }


    /**
     * Reads one StateSet element: the default state id goes into size, or stays -1 if absent, each
     * State becomes a p_2 keyed by its a field, and each Variant is attached to the State seen
     * most recently before it.
     */
    @Suppress("UNCHECKED_CAST")
    constructor( context: Context, parser: XmlResourceParser) {
        kind = 4
        size = -1
        data = SparseArray<p_2>()
        SparseArray<p_2>()

        // Process the root StateSet attributes
        val attributes = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.StateSet)
        val cnt = attributes.indexCount
        for (i in 0 until cnt) {
            val index = attributes.getIndex(i)
            if (index == R.styleable.StateSet_defaultState) {
                this.size = attributes.getResourceId(index, this.size)
            }
        }
        attributes.recycle()

        // Process the State elements
        try {
            var eventType = parser.eventType
            var currentState: p_2? = null
            // Loops over parser events until the StateSet end tag returns early or the document
            // ends.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> {
                        val startTag = parser.name
                    }
                    XmlPullParser.START_TAG -> {
                        val tagName = parser.name
                        val tagCode = when (tagName) {
                            "LayoutDescription" -> 0
                            "StateSet" -> 1
                            "State" -> 2
                            "Variant" -> 3
                            else -> -1
                        }
                        when (tagCode) {
                            0, 1 -> {
                                // Nothing to do here for the state elements
                            }
                            2 -> {
                                val state = p_2(context, parser)
                                currentState = state
                                (data as SparseArray<p_2>).put(state.a, state)
                            }
                            3 -> {
                                val variant = q_2(context, parser)
                                // A Variant that appears before any State is parsed but then
                                // dropped.
                                if (currentState != null) {
                                    currentState.b.add(variant)
                                }
                            }
                            else -> {
                                // Unknown tag
                                Log.v("ConstraintLayoutStates", "unknown tag $tagName")
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if ("StateSet" == parser.name) {
                            // Returns while the parser still sits on the StateSet closing tag.
                            return
                        }
                    }
                    XmlPullParser.TEXT -> {
                        // Nothing to do here for the state elements
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            // Malformed XML and read errors are printed, and the states parsed up to that point
            // are kept.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * Kind 10: size starts at 0 and serves as the read position that hasRemaining checks.
     */
    constructor(list: ArrayList<*>) {
        kind = 10
        data = list
    }

    /**
     * Kind 0: size holds the sequence length and data holds the runnable array.
     */
    constructor(seqLength: Int, values: Array<PreExecuteRunnable>) {

        this.kind = 0
        this.size = seqLength
        this.data = values

    }


    /**
     * Codec role: size becomes 1, which is MediaCodecList.ALL_CODECS, if either flag is set, and
     * otherwise 0, which is REGULAR_CODECS.
     */
    constructor(value: Boolean, isExceeding: Boolean) {
        kind = 9
        size = if (value || isExceeding) 1 else 0
    }

    /**
     * Fetches the codec array on the first call and caches it in data, so later calls and
     * getCodecCount see the same snapshot.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getCodecInfo(index: Int): MediaCodecInfo {
        if (data == null) {
            data = MediaCodecList(size).codecInfos
        }

        return (data as Array<MediaCodecInfo>)[index]
    }

    /**
     * Uses the same lazy fill as getCodecInfo, so whichever of the two is called first builds the
     * array.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getCodecCount():Int {

        if (data == null) {
            data = MediaCodecList(size).codecInfos
        }
        return (data as Array<MediaCodecInfo>).size
    }

    override fun isFeatureRequired(s: String, info: MediaCodecInfo.CodecCapabilities): Boolean {
        return info.isFeatureRequired(s)
    }
    /**
     * The mimeType argument is ignored; only the capabilities object is queried.
     */
    override fun isFeatureSupported(feature: String, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return capabilities.isFeatureSupported(feature)
    }

    /**
     * Amortised append: when size reaches capacity, the array is copied to twice its size, so the
     * 33rd value grows 32 slots to 64.
     */
    fun add(values: Long) {
        if (size == (data as LongArray).size) {
            data = (data as LongArray).copyOf(size * 2)
        }
        (data as LongArray)[size++] = values
    }
    fun append(s: String) {
        val strlen = s.length

        // Returns before ensureCapacity so that an empty string never causes a reallocation.
        if (strlen == 0) {
            return  // nothing to do
        }

        ensureCapacity(size,  strlen)
        s.toCharArray(data as CharArray, size, 0, s.length)
        size += strlen
    }
    /**
     * Treats data as a list and size as a read position, so this is true while unread positions
     * remain.
     */
    fun hasRemaining(): Boolean {
        return size < (data as List<*>).size
    }

    /**
     * Grows when capacity is at most curSize plus the incoming length, to whichever is larger of
     * that sum and double curSize: appending "abc" to an empty buffer gives capacity 3, then
     * appending "de" needs 5, and 5 is less than 6, so capacity becomes 6.
     */
    fun ensureCapacity(curSize: Int, minCapacity: Int) {
        val requiredCapacity = curSize + minCapacity

        val currentData = data as CharArray
        if (currentData.size <= requiredCapacity) {
            val newCapacity = if (requiredCapacity >= curSize * 2) {
                requiredCapacity
            } else {
                curSize * 2
            }
            data = currentData.copyOf(newCapacity)
        }
    }

    /**
     * Bounds are checked against size rather than array length, so the spare capacity beyond the
     * last added value cannot be read.
     */
    operator fun get(index: Int): Long {
        if (index >= 0 && index < size) {
            return (data as LongArray)[index]
        }
        throw IndexOutOfBoundsException("Invalid index $index, size is $size")
    }

    /**
     * The count of leading zero bits in the first byte gives the number of extra bytes, and the
     * first set bit is masked off: with 0x42 then 0x85, the mask stops at 0x40, one extra byte is
     * read, and the result is 0x02 shifted left by 8 plus 0x85, which is 645, with size growing by
     * 2.
     */
    @Throws(IOException::class)
    fun readVarint(input: ExtractorInput): Long {
        val bbarr = (data as ParsableByteArray).data
        input.readFully(bbarr, 0, 1, false)
        val firstByte = bbarr[0].toInt() and 0xFF
        // A zero first byte has no length marker, so Long.MIN_VALUE is returned after one byte is
        // consumed and size is left unchanged.
        if (firstByte == 0) return Long.MIN_VALUE

        var extraLength = 0
        var mask = 0x80
        while (firstByte and mask == 0) {
            mask = mask shr 1
            extraLength++
        }
        var result = (firstByte and mask.inv()).toLong()
        input.readFully(bbarr, 1, extraLength, false)
        for (i in 0 until extraLength) {
            result = result shl 8
            result += (bbarr[i + 1].toInt() and 0xFF).toLong()
        }
        // size accumulates the total number of bytes consumed across calls.
        size += 1 + extraLength
        return result
    }

    /**
     * With id -1, the first state in key order is used; otherwise the state stored under id is
     * used. The result is the layout of the first matching variant, or -1 if no state exists for
     * id.
     */
    @Suppress("UNCHECKED_CAST")
    fun selectState(id: Int): Int {
        val sparseArray = data as SparseArray<p_2>
        if (-1 == id) {
            val state: p_2? = if (id == -1) {
                sparseArray.valueAt(0)
            } else {
                sparseArray[-1]
            }

            if (state != null) {
                val index = getVariantState(state, -1f, -1f)
                // In the -1 case, when no variant matches, the result is -1 rather than the
                // state's own c.
                return if (-1 == index) -1 else if (index == -1) state.c else (state.b[index] as q_2).e
            }
        } else {
            val state2: p_2? = sparseArray[id]

            if (state2 != null) {
                val index = getVariantState(state2, -1f, -1f)
                // When no variant matches an explicit id, the method falls back to that state's c.
                return if (index == -1) state2.c else (state2.b[index] as q_2).e
            }
        }

        return -1
    }
    /**
     * Returns the index of the first variant whose a call accepts the given width and height, or
     * -1 when the state is null or no variant accepts them.
     */
    private fun getVariantState(state: p_2?, width: Float, height: Float): Int {
        if (state != null) {
            val variantSize = state.b.size

            for (i in 0 until variantSize) {
                if ((state.b[i] as q_2).a(width, height)) {
                    return i
                }
            }
        }

        return -1
    }

    override fun toString(): String {
        return when (kind) {
            8 -> String(data as CharArray, 0, size)
            else -> super.toString()
        }
    }

    /**
     * Kind 2 reconnects the connection through a BillingSetupHolder that wraps it and the
     * callback, passing size through; every other kind queries the billing override service for
     * the operation that size names. Each branch returns a fixed label string.
     */
    override fun zza(callback: zzp?): Any {
        when (kind) {
            2 -> {
                val billingClient: BillingConnection = data as BillingConnection
                billingClient.reconnect(BillingSetupHolder(billingClient, callback), size)
                return "reconnectIfNeeded"
            }
            else ->
            {
                val logger = data as BillingEventLogger

                val billingType = size

                try {
                    // Code 1 and any unlisted code fall back to the product details query.
                    val billingTypeString = when (billingType) {
                        0 -> "QUERY_PRODUCT_DETAILS_ASYNC"
                        2 -> "LAUNCH_BILLING_FLOW"
                        3 -> "ACKNOWLEDGE_PURCHASE"
                        4 -> "CONSUME_ASYNC"
                        5 -> "IS_FEATURE_SUPPORTED"
                        6 -> "START_CONNECTION"
                        else -> "QUERY_PRODUCT_DETAILS_ASYNC"
                    }

                    // A missing override service is raised inside the try, so it takes the same
                    // logging path as a failing service call.
                    if (logger.overrideService == null) {
                        throw NullPointerException()
                    }

                    val packageName = logger.context.packageName
                    logger.overrideService.zza(packageName, billingTypeString, ServiceCallback(callback))

                } catch (t: Exception) {
                    val zziq = zzjd.BILLING_OVERRIDE_SERVICE_CALL_EXCEPTION
                    val zzm = BillingConstants2.errorResult

                    logger.logFailure(28, zzm, zziq)

                    zzc.zzp(
                        "BillingClientTesting",
                        "An error occurred while retrieving billing override.",
                        t
                    )

                    // After any failure the callback still receives zzb(0); this step needs a
                    // non-null callback.
                    callback!!.zzb(0)
                }

                return "billingOverrideService.getBillingOverride"
            }
        }

    }

    override fun isSeekable(): Boolean {
        return true
    }

    /**
     * Encodes with the format and quality from the kind 7 constructor, releases the source bitmap
     * resource once it is encoded, and wraps the bytes in a new resource.
     */
    override fun transform(resource: Resource<Bitmap>, options: EncodeOptions): Resource<*> {
        val baos = ByteArrayOutputStream()
        resource.get().compress(this.data as Bitmap.CompressFormat, this.size, baos)
        resource.release()
        return BytesResource(baos.toByteArray())
    }
}
