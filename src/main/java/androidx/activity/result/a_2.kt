/*
 * Rebuilds parcelable objects of many unrelated types from an android.os.Parcel, and the integer
 * given to the constructor picks which type one creator instance handles. createFromParcel and
 * newArray both switch on that same integer, so each index must name the same type in both
 * methods. Any value outside 0 to 28 falls through to MusicCategory in both. Each case reads its
 * data in one of three ways: it hands the parcel to the type's constructor, assigns fields in a
 * fixed positional order, or walks SafeParcelReader's id-tagged fields up to the object's end
 * position. Positional reads carry no tags, so each case must read exactly the values the writer
 * produced, in the same order.
 */
package androidx.activity.result

import ads_mobile_sdk.jp0
import ads_mobile_sdk.lp0
import ads_mobile_sdk.nd0
import ads_mobile_sdk.xa2
import ads_mobile_sdk.xh0
import ads_mobile_sdk.za2

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.appcompat.widget.H_2
import androidx.appcompat.widget.k_2
import androidx.fragment.app.M_2
import androidx.fragment.app.S_2
import androidx.fragment.app.W_2
import androidx.fragment.app.b0_2
import androidx.recyclerview.widget.E0_2
import androidx.recyclerview.widget.G
import androidx.recyclerview.widget.G0_2

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.dorvirix.android.donate.vo.TimeUnit

import donate.billing.Sku

import analysis.CqtConfig
import analysis.FrameConfig
import analysis.SpectrumConfig

import chords.LabeledChords

import seekbar.SeekColor
import seekbar.SeekShape
import seekbar.SeekStyle

import export.ExportTask

import waveform.CutSegment

import music.DownloadTask
import music.MusicCategory

/**
 * Parcelable creator shared by several parcelable types; [a] selects the type.
 */
class a_2(@JvmField val a: Int) : Parcelable.Creator<Any> {
    /**
     * Reads start at the parcel's current data position and leave it just after the last value
     * they consume. Callers such as createTypedArrayList rely on that position being correct for
     * the next element. A case that reads one value too many or too few shifts every value that
     * follows.
     */
    override fun createFromParcel(parcel: Parcel): Any {
        // Each branch returns directly, so the when acts as a lookup table. Adding a type means
        // adding a branch here and a matching branch in newArray under the same number.
        when (this.a) {
            0 -> {
                return b_2(parcel)
            }

            1 -> {
                return j_2(parcel)
            }

            2 -> {
                return k_2().apply {
                    a = parcel.readInt()
                }
            }

            3 -> {
                return H_2(parcel).apply {
                    // The constructor consumes its own part of the parcel first, so this byte is
                    // the next value after that part. Any nonzero byte, such as 1 or 255, becomes
                    // true.
                    a = parcel.readByte() != 0.toByte()
                }
            }

            4 -> {
                return androidx.fragment.app.b_2(parcel)
            }

            5 -> {
                return M_2().apply {
                    a = parcel.readString()
                    b = parcel.readInt()
                }
            }

            6 -> {
                return S_2().apply {
                    e = null
                    f = ArrayList()
                    g = ArrayList()
                    // Each typed reader needs the element type's CREATOR and rebuilds the nested
                    // objects one by one through it. These readers return null rather than an
                    // empty collection when a null list or array was written, so a through h may
                    // end up null.
                    a = parcel.createTypedArrayList(W_2.CREATOR)
                    b = parcel.createStringArrayList()
                    c = parcel.createTypedArray(androidx.fragment.app.b_2.CREATOR)
                    d = parcel.readInt()
                    e = parcel.readString()
                    f = parcel.createStringArrayList()
                    g = parcel.createTypedArrayList(Bundle.CREATOR)
                    h = parcel.createTypedArrayList(M_2.CREATOR)
                }
            }

            7 -> {
                return W_2(parcel)
            }

            8 -> {
                // The constructor reads first, and the single string that follows it is assigned
                // afterwards.
                return b0_2(parcel).apply {
                    a = parcel.readString()
                }
            }

            9 -> {
                return G().apply {
                    a = parcel.readInt()
                    b = parcel.readInt()
                    // Booleans are stored as ints, and only exactly 1 maps to true here. A stored
                    // 2 therefore reads as false, unlike the != 0 test used for index 18.
                    c = parcel.readInt() == 1
                }
            }

            10 -> {
                return E0_2().apply {
                    a = parcel.readInt()
                    b = parcel.readInt()
                    d = parcel.readInt() == 1
                    // The count is written before the array. When the count is 0 or negative, no
                    // array is read and c keeps whatever the no-argument constructor left in it.
                    val size = parcel.readInt()
                    if (size > 0) {
                        c = IntArray(size)
                        // readIntArray reads its own length prefix from the parcel and throws a
                        // RuntimeException when that length differs from c.size. For a size of 3,
                        // the parcel must therefore hold 3, then 3 again, then the three ints.
                        parcel.readIntArray(c)
                    }
                }
            }

            11 -> {
                return G0_2().apply {
                    a = parcel.readInt()
                    b = parcel.readInt()
                    c = parcel.readInt()
                    // c is both a field and the length of d, so c keeps the stored count even when
                    // it is 0 and d is left unset. The same pattern repeats for e and f.
                    if (c > 0) {
                        d = IntArray(c)
                        parcel.readIntArray(d)
                    }
                    e = parcel.readInt()
                    if (e > 0) {
                        f = IntArray(e)
                        parcel.readIntArray(f)
                    }
                    h = parcel.readInt() == 1
                    i = parcel.readInt() == 1
                    j = parcel.readInt() == 1
                    // The list is read last. Its elements are resolved with the class loader that
                    // loaded E0_2, so parcelable elements of that type can be rebuilt.
                    // readArrayList returns null when a null list was written.
                    g = parcel.readArrayList(E0_2::class.java.classLoader)
                }
            }

            12 -> {
                var byteArray: ByteArray? = null
                var num = 0
                var num2 = 0
                // validateObjectHeader reads the object's header and returns the absolute position
                // where its payload ends. The loop below consumes tagged fields until the data
                // position reaches that point.
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel)
                // Fields may arrive in any order, and any of them may be absent. An absent field
                // keeps its starting value, so a parcel holding only field 1 yields a null byte
                // array and a num2 of 0.
                while (parcel.dataPosition() < validateObjectHeader) {
                    val readHeader = SafeParcelReader.readHeader(parcel)
                    when (SafeParcelReader.getFieldId(readHeader)) {
                        1 -> {
                            num = SafeParcelReader.readInt(parcel, readHeader)
                        }

                        2 -> {
                            byteArray = SafeParcelReader.createByteArray(parcel, readHeader)
                        }

                        3 -> {
                            num2 = SafeParcelReader.readInt(parcel, readHeader)
                        }

                        else -> {
                            // Unknown ids are skipped by their encoded size, so a writer that adds
                            // new fields still parses here.
                            SafeParcelReader.skipUnknownField(parcel, readHeader)
                        }
                    }
                }
                // ensureAtEnd throws SafeParcelReader.ParseException when the reads did not stop
                // exactly at the end position returned by validateObjectHeader.
                SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
                // The constructor's argument order differs from the field id order: field 2, the
                // byte array, goes first, followed by field 1 and then field 3.
                return za2(byteArray, num, num2)
            }

            13 -> {
                var i = 0
                var createString: String? = null
                var createString2: String? = null
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < validateObjectHeader) {
                    val readHeader = SafeParcelReader.readHeader(parcel)
                    when (SafeParcelReader.getFieldId(readHeader)) {
                        // This is the same tagged-field walk as index 12. Only the mapping from id
                        // to variable and the target constructor change, and the pattern repeats
                        // through index 17.
                        1 -> i =
                            SafeParcelReader.readInt(parcel, readHeader)
                        2 -> createString =
                            SafeParcelReader.createString(parcel, readHeader)
                        3 -> createString2 =
                            SafeParcelReader.createString(parcel, readHeader)
                        else -> SafeParcelReader.skipUnknownField(
                            parcel,
                            readHeader
                        )
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
                return jp0(i, createString, createString2)
            }

            14 -> {
                var num = 0
                var byteArray: ByteArray? = null
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < validateObjectHeader) {
                    val readHeader = SafeParcelReader.readHeader(parcel)
                    when (SafeParcelReader.getFieldId(readHeader)) {
                        1 -> {
                            num = SafeParcelReader.readInt(parcel, readHeader)
                        }
                        2 -> {
                            byteArray = SafeParcelReader.createByteArray(parcel, readHeader)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, readHeader)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
                return lp0(num, byteArray)
            }

            15 -> {
                var createString: String? = null
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < validateObjectHeader) {
                    val readHeader = SafeParcelReader.readHeader(parcel)
                    when (SafeParcelReader.getFieldId(readHeader)) {
                        1 -> {
                            createString = SafeParcelReader.createString(parcel, readHeader)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, readHeader)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
                // If field 1 is absent, nd0 receives null.
                return nd0(createString)
            }

            16 -> {
                var num = 0
                var num2 = 0
                var num3 = 0
                var createString: String? = null
                var createString2: String? = null
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < validateObjectHeader) {
                    val readHeader = SafeParcelReader.readHeader(parcel)
                    when (SafeParcelReader.getFieldId(readHeader)) {
                        1 -> {
                            num = SafeParcelReader.readInt(parcel, readHeader)
                        }

                        2 -> {
                            num2 = SafeParcelReader.readInt(parcel, readHeader)
                        }

                        3 -> {
                            createString = SafeParcelReader.createString(parcel, readHeader)
                        }

                        4 -> {
                            createString2 = SafeParcelReader.createString(parcel, readHeader)
                        }

                        5 -> {
                            num3 = SafeParcelReader.readInt(parcel, readHeader)
                        }

                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, readHeader)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
                // Field 5 is passed third, ahead of the strings from fields 3 and 4. The arguments
                // therefore follow neither id order nor read order, and any new field has to be
                // placed with the constructor's signature in mind.
                return xa2(num, num2, num3, createString, createString2)
            }

            17 -> {
                var num = 0
                var createString: String? = null
                val validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel)
                while (parcel.dataPosition() < validateObjectHeader) {
                    val readHeader = SafeParcelReader.readHeader(parcel)
                    when (SafeParcelReader.getFieldId(readHeader)) {
                        1 -> {
                            createString = SafeParcelReader.createString(parcel, readHeader)
                        }
                        2 -> {
                            num = SafeParcelReader.readInt(parcel, readHeader)
                        }
                        else -> {
                            SafeParcelReader.skipUnknownField(parcel, readHeader)
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader)
                // Field 1 is the string and field 2 is the int, and both are passed in that id
                // order.
                return xh0(createString, num)
            }

            18 -> {
                // The values are positional: a string, an int, a unit name, then four flags. The
                // !! throws NullPointerException before valueOf runs if the name was written as
                // null. Each flag is true for any nonzero int, so a stored 2 gives true here.
                return Sku(
                    parcel.readString(),
                    parcel.readInt(),
                    TimeUnit.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            19 -> {
                // Indexes 19 to 21 and 23 to 25 leave the whole read to the type's own
                // constructor, which must consume exactly what its writer produced.
                return CqtConfig(parcel)
            }

            20 -> {
                return FrameConfig(parcel)
            }

            21 -> {
                return SpectrumConfig(parcel)
            }

            22 -> {
                // The constructor reads its part first. The four floats and the int are then read
                // in this order, with enabled using the == 1 test.
                return LabeledChords(parcel).apply {
                    scale = 1.0f
                    offsetX = parcel.readFloat()
                    offsetY = parcel.readFloat()
                    scale = parcel.readFloat()
                    angle = parcel.readFloat()
                    enabled = parcel.readInt() == 1
                }
            }

            23 -> {
                return SeekStyle(parcel)
            }

            24 -> {
                return SeekColor(parcel)
            }

            25 -> {
                return SeekShape(parcel)
            }

            26 -> {
                return CutSegment().apply {
                    name = parcel.readString()
                    // start and end are read as longs. Reading either as an int would leave the
                    // data position misaligned for every later value.
                    start = parcel.readLong()
                    end = parcel.readLong()
                }
            }

            27 -> {
                return ExportTask().apply {
                    sourcePath = parcel.readString()
                    outputPath = parcel.readString()
                    // duration is a long that sits between two strings and an int. Swapping
                    // readLong for readInt here would shift format and everything read after it.
                    duration = parcel.readLong()
                    format = parcel.readInt()
                }
            }

            28 -> {
                return DownloadTask().apply {
                    // The reads are eight positional values: one int, one string, five ints, then
                    // the second string. Reordering any assignment changes which stored value
                    // lands in which field.
                    id = parcel.readInt()
                    url = parcel.readString()
                    status = parcel.readInt()
                    progress = parcel.readInt()
                    totalSize = parcel.readInt()
                    downloadedSize = parcel.readInt()
                    speed = parcel.readInt()
                    savePath = parcel.readString()
                }
            }

            else -> {
                // This branch is reached for every number not listed above, including negatives. A
                // creator made with 29 or -1, for example, reads a MusicCategory as two strings
                // followed by an int.
                return MusicCategory().apply {
                    id = parcel.readString()
                    name = parcel.readString()
                    count = parcel.readInt()
                }
            }
        }
    }

    /**
     * Returns an array of i nulls whose runtime element type matches the type that
     * createFromParcel builds for the same index. The array must be typed because it may be cast
     * to that type's array. The mapping here mirrors createFromParcel branch by branch.
     */
    override fun newArray(i: Int): Array<out Any?> {
        when (this.a) {
            0 -> {
                return arrayOfNulls<b_2>(i)
            }
            1 -> {
                return arrayOfNulls<j_2>(i)
            }
            2 -> {
                return arrayOfNulls<k_2>(i)
            }
            3 -> {
                return arrayOfNulls<H_2>(i)
            }
            4 -> {
                return arrayOfNulls<androidx.fragment.app.b_2>(i)
            }
            5 -> {
                return arrayOfNulls<M_2>(i)
            }
            6 -> {
                return arrayOfNulls<S_2>(i)
            }
            7 -> {
                return arrayOfNulls<W_2>(i)
            }
            8 -> {
                return arrayOfNulls<b0_2>(i)
            }
            9 -> {
                return arrayOfNulls<G>(i)
            }
            10 -> {
                return arrayOfNulls<E0_2>(i)
            }
            11 -> {
                return arrayOfNulls<G0_2>(i)
            }
            12 -> {
                return arrayOfNulls<za2>(i)
            }
            13 -> {
                return arrayOfNulls<jp0>(i)
            }
            14 -> {
                return arrayOfNulls<lp0>(i)
            }
            15 -> {
                return arrayOfNulls<nd0>(i)
            }
            16 -> {
                return arrayOfNulls<xa2>(i)
            }
            17 -> {
                return arrayOfNulls<xh0>(i)
            }
            18 -> {
                return arrayOfNulls<Sku>(i)
            }
            19 -> {
                return arrayOfNulls<CqtConfig>(i)
            }
            20 -> {
                return arrayOfNulls<FrameConfig>(i)
            }
            21 -> {
                return arrayOfNulls<SpectrumConfig>(i)
            }
            22 -> {
                return arrayOfNulls<LabeledChords>(i)
            }
            23 -> {
                return arrayOfNulls<SeekStyle>(i)
            }
            24 -> {
                return arrayOfNulls<SeekColor>(i)
            }
            25 -> {
                return arrayOfNulls<SeekShape>(i)
            }

            26 -> {
                return arrayOfNulls<CutSegment>(i)
            }

            27 -> {
                return arrayOfNulls<ExportTask>(i)
            }

            28 -> {
                return arrayOfNulls<DownloadTask>(i)
            }

            else -> {
                // This is the same fallback as in createFromParcel, so any unmapped index produces
                // arrays that match the objects it creates.
                return arrayOfNulls<MusicCategory>(i)
            }
        }
    }
}
