/*
 * Carries a product's billing attributes (id, length as a count and TimeUnit, and four flags) and
 * lets them pass between Android components as a Parcelable. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so both must change together. Equality and hashing use all seven fields.
 */
package donate.billing

import android.os.Parcel
import android.os.Parcelable

import com.dorvirix.android.donate.vo.TimeUnit

class Sku(
    @JvmField val id: String,
    @JvmField val time: Int,
    @JvmField val timeUnit: TimeUnit,
    @JvmField val subscribable: Boolean,
    @JvmField val active: Boolean,
    @JvmField val consumable: Boolean,
    @JvmField val hottest: Boolean,
) : Parcelable {
    /**
     * Reordering here or in writeToParcel shifts every later read. A null id or unit name fails on
     * !!, and each flag is true only when its int is exactly 1.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!.run(TimeUnit::valueOf),
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1,
        parcel.readInt() == 1
    )

    companion object {
        // JvmField exposes CREATOR as a static field, which the Parcelable machinery looks up by
        // that name.
        @JvmField
        val CREATOR: Parcelable.Creator<Sku> = object : Parcelable.Creator<Sku> {
            override fun createFromParcel(parcel: Parcel): Sku = Sku(parcel)

            override fun newArray(size: Int): Array<Sku?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Sku) return false
        if (id != other.id) return false
        if (time != other.time) return false
        if (timeUnit != other.timeUnit) return false
        if (subscribable != other.subscribable) return false
        if (active != other.active) return false
        if (consumable != other.consumable) return false
        if (hottest != other.hottest) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + time
        result = 31 * result + timeUnit.hashCode()
        result = 31 * result + subscribable.hashCode()
        result = 31 * result + active.hashCode()
        result = 31 * result + consumable.hashCode()
        result = 31 * result + hottest.hashCode()
        return result
    }

    override fun toString(): String {
        return "Sku(id=$id, time=$time, timeUnit=$timeUnit, subscribable=$subscribable, active=$active, consumable=$consumable, hottest=$hottest)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(time)
        // The unit travels as its name and is restored with valueOf, so the name must match a
        // constant on the reading side.
        dest.writeString(timeUnit.name)
        dest.writeInt(if (subscribable) 1 else 0)
        dest.writeInt(if (active) 1 else 0)
        dest.writeInt(if (consumable) 1 else 0)
        dest.writeInt(if (hottest) 1 else 0)
    }
}
