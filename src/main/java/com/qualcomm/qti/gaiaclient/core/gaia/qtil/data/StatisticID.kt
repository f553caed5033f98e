package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data

import android.os.Parcel
import android.os.Parcelable

/**
 * This class is a wrapper on the ID of a statistic.
 *
 * This class implements the [Parcelable] feature to be easily transported inside other objects.
 *
 * @property value The value of the ID
 */
data class StatisticID(val value: Int) : Parcelable {
    /**
     * Returns 0 since only a plain Int is parcelled, with no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The Int value is the only parcelled state; add new fields here and in CREATOR in the
        // same order.
        out.writeInt(value)
    }

    companion object {
        /**
         * The CREATOR for this [StatisticID]. Used to restore the complete values from its Parcelable
         * state.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<StatisticID> = object : Parcelable.Creator<StatisticID> {
            override fun createFromParcel(parcel: Parcel): StatisticID {
                // Reads back the one Int written by writeToParcel; write and read order must stay
                // in step.
                return StatisticID(parcel.readInt())
            }

            override fun newArray(size: Int): Array<StatisticID?> {
                return arrayOfNulls(size)
            }
        }
    }
}
