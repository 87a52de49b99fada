/*
 * Holds one extra price setting and carries it across Android Parcels or Java serialization.
 * writeToParcel writes the six fields in constructor order and Creator reads them back in the same
 * order, so any field added or moved must change in both places.
 */
package com.tortarel.jht.midappfeaturesmodule.model.response.set

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class OtherPriceConfigModel(
    val key: String? = "",
    val name: String? = "",
    var alias: String? = "",
    var isShow : Boolean? = false,
    var price : String? = "",
    var priceRange : String? = "",
) : Parcelable, Serializable {

    /**
     * Alias wins unless null or empty, then name, then an empty string, so alias "" and name "Fee"
     * give "Fee".
     */
    val desStr: String
        get() = if (alias.isNullOrEmpty()) name ?: "" else alias ?: ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(name)
        dest.writeString(alias)
        // The inner writeInt runs first, so a non-null flag writes 1 then its value and null
        // writes only 0; false is written as 1,0 and reads back as false.
        dest.writeInt(if (isShow == null) 0 else {
            dest.writeInt(1)
            if (isShow!!) 1 else 0
        })
        dest.writeString(price)
        dest.writeString(priceRange)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<OtherPriceConfigModel> {
        override fun createFromParcel(parcel: Parcel): OtherPriceConfigModel {
            return OtherPriceConfigModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<OtherPriceConfigModel?> {
            return arrayOfNulls(size)
        }
    }
}
