/*
 * Order summary that can be passed between Android components by flattening it into a Parcel.
 * writeToParcel writes thirteen strings, then the item list, then the selection flag, all in
 * declaration order, and the Parcel constructor reads them back in exactly that order. Each item
 * is written and read by BookOrderItemModel's own writeToParcel and CREATOR, so both classes'
 * formats must stay in step.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

import android.os.Parcel
import android.os.Parcelable

data class BookOrderModel(
    var cusId: String? = "",
    var cusName: String? = "",
    var oId: String? = "",
    var ownerName: String? = "",
    var modified: String? = "",
    var orderDate: String? = "",
    var totalQty: String? = "",
    /**
     * 订单数量
     */
    var totalOrderQty: String? = "",
    var payAmount: String? = "",
    var paidAmount: String? = "",
    var remark: String? = "",
    var status: String? = "",
    var statusText: String? = "",
    var itemModels: ArrayList<BookOrderItemModel>? = null,
    var isSelected: Boolean = false
) : Parcelable {
    /**
     * Arguments here must follow writeToParcel field for field, because one read out of place
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // null marker, then size and items
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            val list = ArrayList<BookOrderItemModel>(size)
            // The loop reads exactly the written size, so a size of 3 reads three items back to
            // back from the same parcel.
            for (i in 0 until size) {
                list.add(BookOrderItemModel.CREATOR.createFromParcel(parcel))
            }
            list
        },
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cusId)
        dest.writeString(cusName)
        dest.writeString(oId)
        dest.writeString(ownerName)
        dest.writeString(modified)
        dest.writeString(orderDate)
        dest.writeString(totalQty)
        dest.writeString(totalOrderQty)
        dest.writeString(payAmount)
        dest.writeString(paidAmount)
        dest.writeString(remark)
        dest.writeString(status)
        dest.writeString(statusText)
        // A local copy lets the null check smart-cast the mutable property.
        val itemModels = this.itemModels
        if (itemModels == null) {
            dest.writeInt(0)
        } else {
            // The 1 marker tells the reader that a size and items follow. An empty list writes 1
            // then 0, so it reads back as an empty list, not as null.
            dest.writeInt(1)
            dest.writeInt(itemModels.size)
            for (model in itemModels) {
                model.writeToParcel(dest, flags)
            }
        }
        // The Boolean travels as an int: true is written as 1 and becomes true again through the
        // != 0 check on read.
        dest.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android's
     * Parcelable loading looks up.
     */
    companion object CREATOR : Parcelable.Creator<BookOrderModel> {
        override fun createFromParcel(parcel: Parcel): BookOrderModel {
            return BookOrderModel(parcel)
        }

        /**
         * Entries start as null and are filled by whoever uses the array.
         */
        override fun newArray(size: Int): Array<BookOrderModel?> {
            return arrayOfNulls(size)
        }
    }

}
