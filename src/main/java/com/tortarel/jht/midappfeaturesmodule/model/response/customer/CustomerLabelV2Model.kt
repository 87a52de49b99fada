/*
 * Makes two nullable CustomerLabelModel lists, sysLabels and labels, Parcelable by hand.
 * writeToParcel writes sysLabels and then labels, and the parcel constructor reads them back in
 * that order. Each list is stored as a presence flag, a size, and then every element in
 * CustomerLabelModel's own parcel format.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.customer

import android.os.Parcel
import android.os.Parcelable

/**
 * @Classname CustomerLabelV2Model
 */
data class CustomerLabelV2Model(
    val sysLabels: MutableList<CustomerLabelModel>? = null,
    val labels: MutableList<CustomerLabelModel>? = null
) : Parcelable {
    /**
     * Each run block reads one list: the first fills sysLabels and the second fills labels.
     * Reordering them, or the writes below, would swap the two lists.
     */
    constructor(parcel: Parcel) : this(
        parcel.run {
            // A zero flag gives back null. Any other flag is followed by a count, so an empty list
            // written as 1, 0 comes back empty rather than null.
            if (readInt() == 0) null
            else {
                val list = mutableListOf<CustomerLabelModel>()
                val size = readInt()
                repeat(size) {
                    list.add(CustomerLabelModel.CREATOR.createFromParcel(parcel))
                }
                list
            }
        },
        parcel.run {
            if (readInt() == 0) null
            else {
                val list = mutableListOf<CustomerLabelModel>()
                val size = readInt()
                repeat(size) {
                    list.add(CustomerLabelModel.CREATOR.createFromParcel(parcel))
                }
                list
            }
        }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // For example, a list of two labels is written as 1, 2 and then two label records, while
        // null is written as 0 alone.
        sysLabels.let {
            if (it == null)
                dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeInt(it.size)
                it.forEach { model ->
                    model.writeToParcel(dest, flags)
                }
            }
        }
        labels.let {
            if (it == null)
                dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeInt(it.size)
                it.forEach { model ->
                    model.writeToParcel(dest, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CustomerLabelV2Model> {
        override fun createFromParcel(parcel: Parcel): CustomerLabelV2Model {
            return CustomerLabelV2Model(parcel)
        }

        override fun newArray(size: Int): Array<CustomerLabelV2Model?> {
            return arrayOfNulls(size)
        }
    }
}
