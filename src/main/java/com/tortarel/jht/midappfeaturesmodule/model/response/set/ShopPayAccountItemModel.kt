/*
 * Holds one payment account entry of a shop as six nullable strings and turns it into an Android
 * Parcel and back. writeToParcel writes the fields in declaration order, and CREATOR reads them
 * back in that same order, so the two must be changed together.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

import android.os.Parcel
import android.os.Parcelable

data class ShopPayAccountItemModel(
    val afId: String? = "",
    val payment: String? = "",
    val account: String? = "",
    val faId: String? = "",
    val shopId: String? = "",
    val payeeName: String? = ""
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Every field goes through writeString, which accepts null. A null field therefore comes back
     * as null, not as the "" default.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(afId)
        writeString(payment)
        writeString(account)
        writeString(faId)
        writeString(shopId)
        writeString(payeeName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShopPayAccountItemModel> =
            object : Parcelable.Creator<ShopPayAccountItemModel> {
                // Values are read by position. Adding, removing or reordering a field here without
                // the same change in writeToParcel shifts every later value into the wrong
                // property.
                override fun createFromParcel(source: Parcel): ShopPayAccountItemModel =
                    ShopPayAccountItemModel(
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readString()
                    )

                override fun newArray(size: Int): Array<ShopPayAccountItemModel?> =
                    arrayOfNulls(size)
            }
    }
}
