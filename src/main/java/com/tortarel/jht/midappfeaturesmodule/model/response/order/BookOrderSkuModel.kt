/*
 * SKU line data that round-trips through a Parcel. writeToParcel and the Parcel constructor handle
 * the same six fields in the same order. Each nullable Int is preceded by a 0/1 presence marker,
 * so null survives the trip instead of becoming 0.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.order

import android.os.Parcel
import android.os.Parcelable

data class BookOrderSkuModel(
    var skuId: String? = "",
    var propertiesValue: String? = "",
    var qty: Int? = 0,
    var diffQty: String? = "",
    var discount: String? = "",
    var index: Int? = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(skuId)
        dest.writeString(propertiesValue)
        // The local copy lets the null check smart-cast the var before writeInt.
        val qty = this.qty
        if (qty == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(qty)
        }
        dest.writeString(diffQty)
        dest.writeString(discount)
        // index uses the same marker scheme as qty.
        val index = this.index
        if (index == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(index)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookOrderSkuModel> {
        override fun createFromParcel(parcel: Parcel): BookOrderSkuModel {
            return BookOrderSkuModel(parcel)
        }

        override fun newArray(size: Int): Array<BookOrderSkuModel?> {
            return arrayOfNulls(size)
        }
    }

}
