/*
 * Stores a VerticalSlider's five settings in a Parcel after the view's superclass state, so they
 * survive recreation; the Parcel constructor must read the fields in the same order that
 * writeToParcel writes them.
 */
package state

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/** Saved state of a VerticalSlider: its value, range, step and direction. */
class SliderState : View.BaseSavedState {
    var value = 0f
    var valueFrom = 0f
    var valueTo = 0f
    var stepSize = 0f
    var inverted = false

    constructor(superState: Parcelable?) : super(superState)

    /**
     * Reads in write order: value, valueFrom, valueTo, stepSize, then the int flag, where any
     * nonzero value means inverted.
     */
    private constructor(source: Parcel) : super(source) {
        value = source.readFloat()
        valueFrom = source.readFloat()
        valueTo = source.readFloat()
        stepSize = source.readFloat()
        inverted = source.readInt() != 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The super state is written first because BaseSavedState's Parcel constructor reads it
        // first.
        super.writeToParcel(out, flags)
        out.writeFloat(value)
        out.writeFloat(valueFrom)
        out.writeFloat(valueTo)
        out.writeFloat(stepSize)
        out.writeInt(if (inverted) 1 else 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable lookup expects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SliderState> = object : Parcelable.Creator<SliderState> {
            override fun createFromParcel(source: Parcel): SliderState = SliderState(source)
            override fun newArray(size: Int): Array<SliderState?> = arrayOfNulls(size)
        }
    }
}
