package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data

import android.os.Parcel
import android.os.Parcelable

/**
 * This class is a wrapper on the ID of a category of event.
 *
 * This class implements the [Parcelable] feature to be easily transported inside other objects.
 *
 * @property value The value of the ID
 */
data class CategoryID(val value: Int) : Parcelable {
    /**
     * Returns 0 because the parcel holds only a plain Int and no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The Int value is the whole parcelled state; any new property must be written here and
        // read back in CREATOR in the same order.
        out.writeInt(value)
    }

    companion object {
        /**
         * The CREATOR for this [CategoryID]. Used to restore the complete values from its parcelable
         * state.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryID> = object : Parcelable.Creator<CategoryID> {
            override fun createFromParcel(parcel: Parcel): CategoryID {
                // Reads the single Int written by writeToParcel, so the read order must mirror the
                // write order exactly.
                return CategoryID(parcel.readInt())
            }

            override fun newArray(size: Int): Array<CategoryID?> {
                return arrayOfNulls(size)
            }
        }
    }
}
